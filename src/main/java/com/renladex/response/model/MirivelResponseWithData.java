package com.renladex.response.model;

/**
 * Reply envelope that also carries a payload; Gson fills data with the type given by T.
 */
public class MirivelResponseWithData<T> extends MirivelResponse {
    private T data;

    public T getData() {
        return data;
    }
}
