package android.padidar.madarsho.Dtos.SubDtos;

/**
 * One search hit; only its title is used, to fetch the full content by title.
 */
public class SolarSearchResultItem {
    public String title;
}
