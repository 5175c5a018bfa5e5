package com.galmeto.children.struct;

/**
 * 英语单词卡图片属性数据
 */
public class WordCard {

    /**
     * 英文名称
     */
    public String name;
    /**
     * 所在类别
     */
    public int category;
    /**
     * index位置
     */
    public int index;
    /**
     * 图片id
     */
    public int resId;

}
