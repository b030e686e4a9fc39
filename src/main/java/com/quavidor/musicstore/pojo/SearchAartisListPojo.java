/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.quavidor.musicstore.pojo;

public class SearchAartisListPojo {

}
