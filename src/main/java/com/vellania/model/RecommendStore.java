/*
 * Pairs a store's base record with an array of Pic entries exposed under the name users, through
 * getters and setters only.
 */
package com.vellania.model;

public class RecommendStore {
    private StoreBase base;
    private Pic users[];

    public StoreBase getBase() {
        return base;
    }

    public void setBase(StoreBase base) {
        this.base = base;
    }

    public Pic[] getUsers() {
        return users;
    }

    public void setUsers(Pic[] users) {
        this.users = users;
    }

}
