/*
 * Stand-in for the chat kit's constants (the chat kit is not served here): the intent extra that
 * carries a video's address to LCIMVideoActivity.
 */
package cn.leancloud.chatkit.utils;

public class LCIMConstants {

    public static final String VIDEO_URL = "cn.leancloud.chatkit.video_url";
}
