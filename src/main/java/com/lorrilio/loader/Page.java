package com.lorrilio.loader;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a /v2/ list: {"total":N,"start":S,"items":[...]}.
 */
public class Page<T> {

    int total;
    int start;
    List<T> items = new ArrayList<T>();
}
