/*
 * Declares an empty singleton object that has no members or behavior.
 */
package com.tallevex.core.di.module

object PrefsModule
