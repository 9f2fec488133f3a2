/*
 * Stand-in for ijkplayer's IjkLibLoader, not the library: the type of the loader that
 * IjkMediaPlayer.loadLibrariesOnce takes. The stand-in has no native libraries, so nothing is
 * ever loaded through it.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
