/*
 * Masks listed words by replacing every occurrence with asterisks of the same length. The words
 * are checked one after another in list order, so each later word is matched against text that
 * earlier words have already masked.
 */
package com.quatelor.train.app.util.filter;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 评论敏感词过滤：词表中的词替换为同样长度的*
 */
public class FilterService {

    /** 敏感词表 */
    private static final Set<String> WORDS = new LinkedHashSet<String>(Arrays.asList(
            "傻逼", "操你", "草泥马", "妈的", "他妈", "法轮", "赌博", "色情", "代开发票"));

    private final Set<String> words;

    public FilterService() {
        // Each instance holds a read-only view of the one shared static word set.
        this.words = Collections.unmodifiableSet(WORDS);
    }

    /**
     * 返回把敏感词替换为*后的文本；null原样返回
     */
    public String filter(String text) {
        // Null and empty strings are returned unchanged.
        if (text == null || text.length() == 0) {
            return text;
        }
        String result = text;
        for (String word : words) {
            if (result.contains(word)) {
                // A 2-character word becomes "**", so the filtered text is always as long as the
                // input.
                StringBuilder stars = new StringBuilder();
                for (int i = 0; i < word.length(); i++) {
                    stars.append('*');
                }
                result = result.replace(word, stars.toString());
            }
        }
        return result;
    }
}
