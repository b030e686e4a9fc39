package com.quavidor.musicstore.pojo;

/**
 * Reply to a cart removal. Callers read only status and error.
 */
public class RemoveCartPojo extends BasePojo {

}
