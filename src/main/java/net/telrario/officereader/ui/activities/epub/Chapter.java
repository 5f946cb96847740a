/*
 * Mutable holder for one e-book chapter: a resource id, display name, content text and href. Every
 * field is public, and each also has a plain getter and setter.
 */
package net.telrario.officereader.ui.activities.epub;

public class Chapter {

    public String resId;
    public String name;
    public String content;
    public String href;

    public Chapter(String resId, String name, String content, String href) {
        this.resId = resId;
        this.name = name;
        this.content = content;
        this.href = href;
    }

    public String getContent() {
        return this.content;
    }

    public String getHref() {
        return this.href;
    }

    public String getName() {
        return this.name;
    }

    public String getResId() {
        return this.resId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    @Override
    public String toString() {
        // Leaves out resId and content, so a logged chapter stays one short line however long its
        // content is.
        return "Chapter{name='" + this.name + "', href='" + this.href + "'}";
    }
}
