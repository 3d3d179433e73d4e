package com.obtatec.freya.gallery.core.data;

import java.util.ArrayList;

/**
 * Route table of a media source: add("/trash/image/item/*", 1) and so on; match() gives the code
 * of the first route the path fits, or -1. "*" stands for one segment, whose value
 * getIntVar()/getVar() give after the match (in order of the stars).
 */
public class PathMatcher {

    public static final int NOT_FOUND = -1;

    private final ArrayList<String[]> patterns = new ArrayList<String[]>();
    private final ArrayList<Integer> codes = new ArrayList<Integer>();
    private final ArrayList<String> vars = new ArrayList<String>();

    public void add(String pattern, int code) {
        patterns.add(CacheKey.split(pattern));
        codes.add(code);
    }

    public int match(CacheKey path) {
        String[] segments = path.split();
        vars.clear();
        for (int r = 0; r < patterns.size(); r++) {
            String[] pattern = patterns.get(r);
            if (pattern.length != segments.length) {
                continue;
            }
            boolean fits = true;
            for (int i = 0; i < pattern.length; i++) {
                if (!"*".equals(pattern[i]) && !pattern[i].equals(segments[i])) {
                    fits = false;
                    break;
                }
            }
            if (fits) {
                for (int i = 0; i < pattern.length; i++) {
                    if ("*".equals(pattern[i])) {
                        vars.add(segments[i]);
                    }
                }
                return codes.get(r);
            }
        }
        return NOT_FOUND;
    }

    public String getVar(int index) {
        return vars.get(index);
    }

    public int getIntVar(int index) {
        return Integer.parseInt(vars.get(index));
    }
}
