/*
 * Holds a list of notices as an array of inner Notice records, each carrying an id, content text
 * and two time values, all as strings. The outer class only stores and returns the array, while
 * each Notice setter returns the record so its fields can be set in one chained expression. Notice
 * is a non-static inner class, so each one is created from an enclosing instance as outer.new
 * Notice().
 */
package com.fenvetro.manjia.responsedto;

public class NewsResponseDto {
    private Notice[] notice_list;

    /**
     * Returns the stored array itself, not a copy; it is null until setNotice_list runs.
     */
    public Notice[] getNotice_list() {
        return notice_list;
    }

    public void setNotice_list(Notice[] notice_list) {
        this.notice_list = notice_list;
    }

    public class Notice{
        private String notice_id;
        private String notice_content;
        private String insert_dt;
        private String last_time;

        public String getNotice_id() {
            return notice_id;
        }

        public Notice setNotice_id(String notice_id) {
            this.notice_id = notice_id;
            return this;
        }

        public String getNotice_content() {
            return notice_content;
        }

        public Notice setNotice_content(String notice_content) {
            this.notice_content = notice_content;
            return this;
        }

        public String getInsert_dt() {
            return insert_dt;
        }

        public Notice setInsert_dt(String insert_dt) {
            this.insert_dt = insert_dt;
            return this;
        }

        public String getLast_time() {
            return last_time;
        }

        public Notice setLast_time(String last_time) {
            this.last_time = last_time;
            return this;
        }
    }
}
