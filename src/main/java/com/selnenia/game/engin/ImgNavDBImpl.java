package com.selnenia.game.engin;

/**
 * 导航图片信息表 操作类
 */
public class ImgNavDBImpl{
}
