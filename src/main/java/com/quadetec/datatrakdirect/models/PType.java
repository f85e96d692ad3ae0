/*
 * Five fixed constants: study, host, time zone, theme and language.
 */
package com.quadetec.datatrakdirect.models;

public enum PType {STUDY, HOST, TIMEZONE, THEME, LANGUAGE}
