/*
 * Immutable holder for a share server's id, its share network id, project id and status. It can be
 * created through the public constructor or ShareServerBuilder, and has no setters, so a changed
 * status means a new instance.
 */
package com.kt.cloud.openstackapigw.model;

public class ShareServer {

    private String id;
    private String shareNetworkId;
    private String projectId;
    private String status;

    public static ShareServerBuilder builder() {
        return new ShareServerBuilder();
    }

    /**
     * Public, unlike the Share and Admin constructors, so callers may skip the builder. Arguments
     * are kept as given, without checks.
     */
    public ShareServer(final String id, final String shareNetworkId, final String projectId, final String status) {
        this.id = id;
        this.shareNetworkId = shareNetworkId;
        this.projectId = projectId;
        this.status = status;
    }

    public String getId() {
        return this.id;
    }

    public String getShareNetworkId() {
        return this.shareNetworkId;
    }

    public String getProjectId() {
        return this.projectId;
    }

    public String getStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        // Reads through the getters; fields that were never set print as null.
        return "ShareServer(id=" + this.getId() + ", shareNetworkId=" + this.getShareNetworkId() + ", projectId=" + this.getProjectId() + ", status=" + this.getStatus() + ")";
    }

    /**
     * Chained setters fill the four fields, and any left unset are null in the result. Each
     * build() returns a new ShareServer from the current values, so the builder can be reused.
     */
    public static class ShareServerBuilder {
        private String id;
        private String shareNetworkId;
        private String projectId;
        private String status;

        ShareServerBuilder() {
        }

        public ShareServerBuilder id(final String id) {
            this.id = id;
            return this;
        }

        public ShareServerBuilder shareNetworkId(final String shareNetworkId) {
            this.shareNetworkId = shareNetworkId;
            return this;
        }

        public ShareServerBuilder projectId(final String projectId) {
            this.projectId = projectId;
            return this;
        }

        public ShareServerBuilder status(final String status) {
            this.status = status;
            return this;
        }

        public ShareServer build() {
            // The constructor takes four Strings in a row, so this argument order must match its
            // parameter order exactly.
            return new ShareServer(this.id, this.shareNetworkId, this.projectId, this.status);
        }

        @Override
        public String toString() {
            return "ShareServer.ShareServerBuilder(id=" + this.id + ", shareNetworkId=" + this.shareNetworkId + ", projectId=" + this.projectId + ", status=" + this.status + ")";
        }
    }
}
