/*
 * Mutable data holder for a share: its id, name, size, status, protocol, type, the share network's
 * id and name, export location, creation time and description. A Share can be created with
 * ShareBuilder and then changed field by field through setters. No method here validates or
 * derives a value; each stores or returns exactly what it was given.
 */
package com.kt.cloud.openstackapigw.model;

public class Share {
    private String id;
    private String name;
    /**
     * A primitive int, so a Share built without calling size() has size 0 rather than null.
     */
    private int size;
    private String status;
    private String shareProto;
    private String shareType;
    private String shareNetworkId;
    private String shareNetworkName;
    private String exportLocation;
    /**
     * Kept as a raw string; no date parsing or format check happens here.
     */
    private String createAt;
    private String description;


    /**
     * Each call returns a new builder, so one caller's unfinished values never leak into another's
     * Share.
     */
    public static ShareBuilder builder() {
        return new ShareBuilder();
    }

    /**
     * Package-private, so code outside this package has to go through builder(). It stores all
     * eleven values unchanged and does no checks.
     */
    Share(final String id, final String name, final int size, final String status, final String shareProto, final String shareType, final String shareNetworkId, final String shareNetworkName, final String exportLocation, final String createAt, final String description) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.status = status;
        this.shareProto = shareProto;
        this.shareType = shareType;
        this.shareNetworkId = shareNetworkId;
        this.shareNetworkName = shareNetworkName;
        this.exportLocation = exportLocation;
        this.createAt = createAt;
        this.description = description;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getSize() {
        return this.size;
    }

    public String getStatus() {
        return this.status;
    }

    public String getShareProto() {
        return this.shareProto;
    }

    public String getShareType() {
        return this.shareType;
    }

    public String getShareNetworkId() {
        return this.shareNetworkId;
    }

    public String getShareNetworkName() {
        return this.shareNetworkName;
    }

    public String getExportLocation() {
        return this.exportLocation;
    }

    public String getCreateAt() {
        return this.createAt;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Setters change a Share after it is built and accept any value, null included.
     */
    public void setId(final String id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    /**
     * Accepts any int, including zero or negative sizes.
     */
    public void setSize(final int size) {
        this.size = size;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setShareProto(final String shareProto) {
        this.shareProto = shareProto;
    }

    public void setShareType(final String shareType) {
        this.shareType = shareType;
    }

    public void setShareNetworkId(final String shareNetworkId) {
        this.shareNetworkId = shareNetworkId;
    }

    public void setShareNetworkName(final String shareNetworkName) {
        this.shareNetworkName = shareNetworkName;
    }

    public void setExportLocation(final String exportLocation) {
        this.exportLocation = exportLocation;
    }

    public void setCreateAt(final String createAt) {
        this.createAt = createAt;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Reads through the getters, so a subclass overriding a getter changes this output; unset
        // strings print as null.
        return "Share(id=" + this.getId() + ", name=" + this.getName() + ", size=" + this.getSize() + ", status=" + this.getStatus() + ", shareProto=" + this.getShareProto() + ", shareType=" + this.getShareType() + ", shareNetworkId=" + this.getShareNetworkId() + ", shareNetworkName=" + this.getShareNetworkName() + ", exportLocation=" + this.getExportLocation() + ", createAt=" + this.getCreateAt() + ", description=" + this.getDescription() + ")";
    }

    /**
     * Accumulates values through chained calls that each return this builder. Unset string fields
     * stay null and size stays 0; for example, Share.builder().name("a").size(10).build() gives
     * size 10, name "a" and null for the other nine string fields. build() copies the current
     * values into a new Share, so the builder can be reused and later calls on it do not alter
     * Shares already built.
     */
    public static class ShareBuilder {
        private String id;
        private String name;
        private int size;
        private String status;
        private String shareProto;
        private String shareType;
        private String shareNetworkId;
        private String shareNetworkName;
        private String exportLocation;
        private String createAt;
        private String description;

        ShareBuilder() {
        }

        public ShareBuilder id(final String id) {
            this.id = id;
            return this;
        }

        public ShareBuilder name(final String name) {
            this.name = name;
            return this;
        }

        public ShareBuilder size(final int size) {
            this.size = size;
            return this;
        }

        public ShareBuilder status(final String status) {
            this.status = status;
            return this;
        }

        public ShareBuilder shareProto(final String shareProto) {
            this.shareProto = shareProto;
            return this;
        }

        public ShareBuilder shareType(final String shareType) {
            this.shareType = shareType;
            return this;
        }

        public ShareBuilder shareNetworkId(final String shareNetworkId) {
            this.shareNetworkId = shareNetworkId;
            return this;
        }

        public ShareBuilder shareNetworkName(final String shareNetworkName) {
            this.shareNetworkName = shareNetworkName;
            return this;
        }

        public ShareBuilder exportLocation(final String exportLocation) {
            this.exportLocation = exportLocation;
            return this;
        }

        public ShareBuilder createAt(final String createAt) {
            this.createAt = createAt;
            return this;
        }

        public ShareBuilder description(final String description) {
            this.description = description;
            return this;
        }

        public Share build() {
            // Argument order must match the constructor's parameter order. Nine of the arguments
            // are adjacent Strings, so swapping two would still compile.
            return new Share(this.id, this.name, this.size, this.status, this.shareProto, this.shareType, this.shareNetworkId, this.shareNetworkName, this.exportLocation, this.createAt, this.description);
        }

        @Override
        public String toString() {
            // Prints the builder's pending values, not those of any Share already built.
            return "Share.ShareBuilder(id=" + this.id + ", name=" + this.name + ", size=" + this.size + ", status=" + this.status + ", shareProto=" + this.shareProto + ", shareType=" + this.shareType + ", shareNetworkId=" + this.shareNetworkId + ", shareNetworkName=" + this.shareNetworkName + ", exportLocation=" + this.exportLocation + ", createAt=" + this.createAt + ", description=" + this.description + ")";
        }
    }
}
