package com.quavidor.musicstore.pojo;

/**
 * Reply to the analytics post. No caller reads more than the envelope.
 */
public class AnalyticsBasePojo extends BasePojo {

}
