package com.example.hongqingting;

/**
 * 登录界面：与绑定学校界面相同
 */
public class LoginActivity extends SchoolActivity {}
