/*
 * Package-private paging metadata: limit, offset, total count, and next and previous values.
 */
package com.dorlezo.medicapp.models;

class MetaObject {

    String limit;
    String next;
    Integer offset;
    String previous;
    Integer total_count;
}
