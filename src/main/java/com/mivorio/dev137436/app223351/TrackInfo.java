package com.mivorio.dev137436.app223351;

/**
 * The tags of a file or bundled clip: artist, album, year and comment, each "" when missing.
 */
final class TrackInfo {
    private final String artist;
    private final String album;
    private final String year;
    private final String comment;

    TrackInfo(String artist, String album, String year, String comment) {
        this.artist = artist == null ? "" : artist;
        this.album = album == null ? "" : album;
        this.year = year == null ? "" : year;
        this.comment = comment == null ? "" : comment;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    String getComment() {
        return comment;
    }
}
