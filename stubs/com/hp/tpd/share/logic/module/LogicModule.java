/*
 * Stand-in for the server platform's LogicModule: the type the server loads a module's logic by.
 */
package com.hp.tpd.share.logic.module;

public interface LogicModule {
}
