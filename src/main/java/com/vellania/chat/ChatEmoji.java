package com.vellania.chat;

/** 表情面板中选中的一个表情 (FaceRelativeLayout 的回调参数) */
public class ChatEmoji {
}
