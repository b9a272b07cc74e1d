/*
 * Outcome of convertWebpToJpg; error is set only while success stays false.
 */
package com.example.luckutil;

public class ConvertResult {
    public boolean success;
    public String path;
    public int width;
    public int height;
    public long fileSize;
    public String error;
}
