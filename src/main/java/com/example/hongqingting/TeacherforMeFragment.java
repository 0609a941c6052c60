package com.example.hongqingting;

/**
 * 教师的“我的”页面，与学生的相同
 */
public class TeacherforMeFragment extends MeFragment {}
