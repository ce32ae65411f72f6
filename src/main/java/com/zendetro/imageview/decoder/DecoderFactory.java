/*
 * Generic factory whose make method builds an object of type T, failing with reflection
 * exceptions.
 */
package com.zendetro.imageview.decoder;

/**
 * 创建对象工厂接口
 */
public interface DecoderFactory<T> {
    T make() throws IllegalAccessException, InstantiationException;
}
