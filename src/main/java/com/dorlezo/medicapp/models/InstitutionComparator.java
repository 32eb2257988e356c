/*
 * Orders institutions by slug using case-sensitive String.compareTo, so "Zeta" sorts before
 * "alpha".
 */
package com.dorlezo.medicapp.models;

import java.util.Comparator;

public class InstitutionComparator implements Comparator<Institution> {

    @Override
    public int compare(Institution i1, Institution i2) {
        return i1.slug.compareTo(i2.slug);
    }
}
