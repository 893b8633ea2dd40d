/*
 * Holds a ranking as its list of categories, null when never set.
 */
package com.allefen.core_sportmaniacs.model.ranking;

import com.allefen.core_sportmaniacs.model.Category;

import java.util.List;

public class RankingData {

    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }
}
