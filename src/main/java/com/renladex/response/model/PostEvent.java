package com.renladex.response.model;

import java.io.Serializable;

/**
 * Something that happened to a post, as listed in timelines, activities and notifications.
 * postEventType is CREATED, LIKED or COMMENTED; person is who did it; postComment is set for
 * COMMENTED events.
 */
public class PostEvent implements Serializable {
    private String postEventType;
    private Person person;
    private Post post;
    private PostComment postComment;
    private String creationDate;

    public String getPostEventType() {
        return postEventType;
    }

    public Person getPerson() {
        return person;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public PostComment getPostComment() {
        return postComment;
    }

    public String getCreationDate() {
        return creationDate;
    }
}
