package com.quavidor.musicstore.pojo;

/**
 * A banner or category tile. type is "content" or "offer", and grid is "horizontal" or
 * "square".
 */
public class HomeBannerPojo {

    private String type;
    private String grid;
    private String url;
    private String img_1000;
    private int c_type;
    private int d_type;
    private String d_type_name;
    private int language_id;
    private String language_name;

    /**
     * @return The type
     */
    public String getType() {
        return type;
    }

    /**
     * @return The grid
     */
    public String getGrid() {
        return grid;
    }

    /**
     * @return The url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return The img_1000
     */
    public String getImg_1000() {
        return img_1000;
    }

    /**
     * @return The c_type
     */
    public int getC_type() {
        return c_type;
    }

    /**
     * @return The d_type
     */
    public int getD_type() {
        return d_type;
    }

    /**
     * @return The d_type_name
     */
    public String getD_type_name() {
        return d_type_name;
    }

    /**
     * @return The language_id
     */
    public int getLanguage_id() {
        return language_id;
    }

    /**
     * @return The language_name
     */
    public String getLanguage_name() {
        return language_name;
    }

}
