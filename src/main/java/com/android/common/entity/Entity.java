/*
 * Base entity class whose only state is a public integer type field.
 */
package com.android.common.entity;

/**
 * 工程中用到的实体父类
 *
 */
public class Entity {

    public int type;
}
