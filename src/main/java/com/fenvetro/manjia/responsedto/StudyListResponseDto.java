/*
 * Holds a list of knowledge articles as an array of inner Knowledge records. Each record has an
 * article id, category id, title, summary, sub type, file location, add time and update time, all
 * as strings. Most Knowledge setters return the record for chaining, but the array setter and
 * setArticle_id return void. Knowledge is a non-static inner class, so each one is created from an
 * enclosing instance as outer.new Knowledge().
 */
package com.fenvetro.manjia.responsedto;

public class StudyListResponseDto {
    private Knowledge[] knowledge_list;

    /**
     * Returns the stored array itself; it is null until setKnowledge_list is called.
     */
    public Knowledge[] getKnowledge_list() {
        return knowledge_list;
    }

    public void setKnowledge_list(Knowledge[] knowledge_list) {
        this.knowledge_list = knowledge_list;
    }

    public class Knowledge{
        private String article_id;
        private String cat_id;
        private String title;
        private String summary;
        private String sub_type;
        /**
         * The file location is a plain string, and nothing here checks its form.
         */
        private String file_url;
        private String add_time;
        private String last_time;

        public String getArticle_id() {
            return article_id;
        }

        /**
         * Returns void, so it cannot sit inside a chain and must be called as its own statement.
         */
        public void setArticle_id(String article_id) {
            this.article_id = article_id;
        }

        public String getCat_id() {
            return cat_id;
        }

        public Knowledge setCat_id(String cat_id) {
            this.cat_id = cat_id;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Knowledge setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getSummary() {
            return summary;
        }

        public Knowledge setSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public String getSub_type() {
            return sub_type;
        }

        public Knowledge setSub_type(String sub_type) {
            this.sub_type = sub_type;
            return this;
        }

        public String getFile_url() {
            return file_url;
        }

        public Knowledge setFile_url(String file_url) {
            this.file_url = file_url;
            return this;
        }

        public String getAdd_time() {
            return add_time;
        }

        public Knowledge setAdd_time(String add_time) {
            this.add_time = add_time;
            return this;
        }

        public String getLast_time() {
            return last_time;
        }

        public Knowledge setLast_time(String last_time) {
            this.last_time = last_time;
            return this;
        }
    }
}
