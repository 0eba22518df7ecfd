/*
 * Holds a two-level category tree: an array of Cat, each holding only an array of SmallCat, plus
 * one last-update string. A SmallCat carries an id, a name and a parent id, all strings. Cat
 * itself has no id or name, so any grouping comes from parent_id on its children. The nested
 * classes are static, so they can be created without an enclosing instance.
 */
package com.fenvetro.manjia.responsedto;

public class GoodCatResponseDto {


    private Cat[] cat_list;
    private String last_time;

    /**
     * Stores the caller's array by reference and returns this for chaining.
     */
    public GoodCatResponseDto setCat_list(Cat[] cat_list) {
        this.cat_list = cat_list;
        return this;
    }

    public String getLast_time() {
        return last_time;
    }

    public GoodCatResponseDto setLast_time(String last_time) {
        this.last_time = last_time;
        return this;
    }

    public Cat[] getCat_list() {
        return cat_list;
    }

    /**
     * Static nested class, so new GoodCatResponseDto.Cat() works with no outer object.
     */
    public static class Cat {
        private SmallCat[] small_cat_list;

        /**
         * The parameter is camelCase but it writes the field small_cat_list. The array is stored
         * as given.
         */
        public Cat setSmallCatList(SmallCat[] smallCatList) {
            small_cat_list = smallCatList;
            return this;
        }

        public SmallCat[] getSmallCatList() {
            return small_cat_list;
        }

        /**
         * Also static, so SmallCat instances can be built on their own and shared between Cat
         * arrays.
         */
        public static class SmallCat {
            private String cat_id;
            private String cat_name;
            private String parent_id;

            /**
             * The return type Cat.SmallCat is the same class as SmallCat, written with its
             * qualifier.
             */
            public Cat.SmallCat setCat_id(String cat_id) {
                this.cat_id = cat_id;
                return this;
            }

            public Cat.SmallCat setCat_name(String cat_name) {
                this.cat_name = cat_name;
                return this;
            }

            public Cat.SmallCat setParent_id(String parent_id) {
                this.parent_id = parent_id;
                return this;
            }

            public String getCat_id() {
                return cat_id;
            }

            public String getCat_name() {
                return cat_name;
            }

            public String getParent_id() {
                return parent_id;
            }
        }
    }
}
