/*
 * A tree of question-and-answer categories: each category has child categories and a list of Qna
 * entries, and each Qna is a list of items where isQ 1 marks the question and isQ 0 an answer. The
 * helpers scan the items in order and stop at the first match.
 */
package android.padidar.madarsho.ViewModels;

import java.util.ArrayList;

public class QnaCategoryView {
    public long Id;
    public String name;
    public String description;
    public Long parentId;
    public ArrayList<QnaCategoryView> children;
    public ArrayList<Qna> qnas;

    public static class Qna {
        public long Id;
        public ArrayList<QnaItem> items;

        public boolean hasAnswer() {
            boolean result = false;
            if (items != null && items.size() != 0) {
                for (QnaItem i : items) {
                    // Only isQ exactly 0 counts as an answer; other values are neither question
                    // nor answer.
                    if (i.isQ == 0) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }

        public boolean hasQuestion() {
            boolean result = false;
            if (items != null && items.size() != 0) {
                for (QnaItem i : items) {
                    if (i.isQ == 1) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }

        public QnaItem getQuestion() {
            QnaItem q = null;
            if (items != null && items.size() != 0) {
                for (QnaItem i : items) {
                    if (i.isQ == 1) {
                        q = i;
                        break;
                    }
                }
            }
            // The first item with isQ 1, or null when items is null, empty or has no question.
            return q;
        }
    }

    public static class QnaItem {
        public String data;
        public int index;
        public int type;
        public int isQ;

        public QnaItem() {

        }

        public QnaItem(boolean nullData) {
            // true sets data to "-1"; false leaves data null.
            if (nullData)
                data = "-1";
        }
    }
}
