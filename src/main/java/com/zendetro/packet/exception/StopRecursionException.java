package com.zendetro.packet.exception;

/**
 * 停止递归
 */
public class StopRecursionException extends RuntimeException {
    
}
