// Stand-in for the rating SDK (rate), not served here: only the members this app calls.
package com.zalsavik.rate.common.dto;

public class UserInformationDto {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
