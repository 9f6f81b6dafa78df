/*
 * Holds one topic's id, name and product id; only the name has a getter, so callers can read back
 * topic_name alone.
 */
package com.tortetix.firebasesdk.model;

/**
 * 后台上的一个主题
 */
public class TopicBean {

    private int id;

    private String topic_name;

    private int productId;

    public void setId(int id) {
        this.id = id;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
