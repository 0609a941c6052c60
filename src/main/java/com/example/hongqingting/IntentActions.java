/*
 * Holds broadcast action constants; the throwing private constructor blocks instantiation, even
 * through reflection.
 */
package com.example.hongqingting;

/**
 * 广播Action常量
 */
public class IntentActions {

    /**
     * 私有化构造方法，防止被实例化
     */
    private IntentActions(){
        throw new AssertionError("No instances.");
    }

    // 自定义的广播命令
    public static final String ACTION_MY_ACTION = "com.example.hongqingting.MY_ACTION";
}
