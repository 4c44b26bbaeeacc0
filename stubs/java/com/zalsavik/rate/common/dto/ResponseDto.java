// Stand-in for the rating SDK (rate), not served here: only the members this app calls.
package com.zalsavik.rate.common.dto;

/**
 * The rating service's answer: one entity of type T.
 */
public class ResponseDto<T> {
    private T entity;

    public ResponseDto(T entity) {
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }
}
