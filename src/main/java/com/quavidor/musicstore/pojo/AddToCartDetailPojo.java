package com.quavidor.musicstore.pojo;

/**
 * Payload of AddToCartPojo. No caller reads a field of it, so it declares none.
 */
public class AddToCartDetailPojo {

}
