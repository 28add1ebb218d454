/*
 * Lazily created singleton that owns three sound effects and six looping music tracks, loaded from
 * sound/i.wav and music/i.mp3 only while config flags 0 and 1 are set. setTrack maps a track id to
 * one music slot, and updateMusic stops every other track and loops the chosen one at half volume.
 * The paused flag, set by pause2 and cleared by resume, blocks track changes and effect playback.
 * Toggling either setting disposes and reloads that whole array.
 */
package com.app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.game.bubble.ConfigStore;
import com.game.bubble.GameUtil;

public final class SoundManager {
	private static SoundManager instance;
	
	private Music[] musics;
	private int track;
	private Sound[] sounds;
	
	private boolean paused;
	
	public SoundManager() {
		this.sounds = new Sound[3];
		this.musics = new Music[6];
		// -2 matches no case in updateMusic, so nothing plays and the first setTrack always counts
		// as a change.
		this.track = -2;
		this.paused = false;
		// The setters also write each flag back to ConfigStore and load the audio files for
		// enabled settings.
		this.setSoundEnabled(ConfigStore.getInstance().isFlagSet(0));
		this.setMusicEnabled(ConfigStore.getInstance().isFlagSet(1));
	}
	
	public static SoundManager getInstance() {
		if (SoundManager.instance == null) {
			SoundManager.instance = new SoundManager();
		}
		return SoundManager.instance;
	}
	
	private void disposeSounds() {
		try {
			for (int i = 0; i < this.sounds.length; ++i) {
				if (this.sounds[i] != null) {
					this.sounds[i].dispose();
					this.sounds[i] = null;
				}
			}
		} catch (Exception ex) {
			GameUtil.logError();
		}
	}
	
	private void disposeMusics() {
		try {
			for (int i = 0; i < this.musics.length; ++i) {
				if (this.musics[i] != null) {
					this.musics[i].dispose();
					this.musics[i] = null;
				}
			}
		} catch (Exception ex) {
			GameUtil.logError();
		}
	}
	
	private void updateMusic() {
		try {
			if (this.paused) {
				return;
			}
			
			Music music = null;
			// Ids without a case, or a slot left null because music is disabled, give null, and
			// every track is then stopped.
			switch (this.track) {
				case -1:
					music = this.musics[0];
					break;
				case 13:
					music = this.musics[1];
					break;
				case 28:
					music = this.musics[3];
					break;
				case 24:
					music = this.musics[4];
					break;
				case 16:
					music = this.musics[5];
					break;
				case 34:
				case 10:
					music = this.musics[2];
					break;
			}
			
			for (int i = 0; i < this.musics.length; ++i) {
				// Tracks are compared with equals, so only the chosen one keeps running; all
				// others are stopped.
				if (this.musics[i] != null && (music == null || !this.musics[i].equals(music))) {
					this.musics[i].stop();
				}
			}
			
			if (music != null) {
				music.setVolume(0.5f);
				music.setLooping(true);
				music.play();
			}
		} catch (Exception ex) {
			GameUtil.logError();
		}
	}
	
	public final void pause2() {
		this.paused = true;
		this.pauseAll();
	}
	
	public final void setTrack(final int track) {
		try {
			// While paused the new id is not even stored, so resume replays the track chosen
			// before pausing.
			if (!this.paused) {
				boolean flag = true;
				// Asking for the current track again does not restart it.
				if (this.track == track) {
					flag = false;
				}
				this.track = track;
				if (flag) {
					this.updateMusic();
				}
			}
		} catch (Exception ex) {
			GameUtil.logError();
		}
	}
	
	public final void setSoundEnabled(final boolean flag) {
		try {
			ConfigStore.getInstance().setFlag(0, flag);
			this.disposeSounds();
			if (flag) {
				for (int i = 0; i < this.sounds.length; ++i) {
					this.sounds[i] = Gdx.audio.newSound(GameUtil.getInternalFile("sound/" + i + ".wav"));
				}
			}
		} catch (Exception ex) {
			GameUtil.logError();
		}
	}
	
	public final void resume() {
		this.paused = false;
		try {
			if (ConfigStore.getInstance().isFlagSet(1)) {
				this.updateMusic();
			}
		} catch (Exception ex) {
			GameUtil.logError();
		}
	}
	
	public final void setMusicEnabled(final boolean flag) {
		try {
			ConfigStore.getInstance().setFlag(1, flag);
			this.disposeMusics();
			if (flag) {
				for (int i = 0; i < this.musics.length; ++i) {
					this.musics[i] = Gdx.audio.newMusic(GameUtil.getInternalFile("music/" + i + ".mp3"));
				}
			}
			// resume clears paused, so turning music on or off also unpauses and restarts the
			// current track when enabled.
			this.resume();
		} catch (Exception ex) {
			GameUtil.logError();
		}
	}
	
	/**
	 * Pauses playback without setting paused; pause2 sets the flag as well.
	 */
	public final void pauseAll() {
		try {
			for (int i = 0; i < this.sounds.length; ++i) {
				if (this.sounds[i] != null) {
					this.sounds[i].pause();
				}
			}
			
			for (int i = 0; i < this.musics.length; ++i) {
				if (this.musics[i] != null) {
					this.musics[i].pause();
				}
			}
		} catch (Exception ex) {
			GameUtil.logError();
		}
	}
	
	public final void disposeAll() {
		this.disposeSounds();
		this.disposeMusics();
	}
	
	/**
	 * Does nothing while paused or when sounds are disabled and the slot is null.
	 */
	public final void playFirstSound() {
		if (!this.paused) {
			try {
				if (this.sounds[0] != null) {
					this.sounds[0].play();
				}
			} catch (Exception ex) {
				GameUtil.logError();
			}
		}
	}
	
	public final void playSecondSound() {
		if (!this.paused) {
			try {
				if (this.sounds[1] != null) {
					this.sounds[1].play();
				}
			} catch (Exception ex) {
				GameUtil.logError();
			}
		}
	}
	
	public final void playThirdSound() {
		if (!this.paused) {
			try {
				if (this.sounds[2] != null) {
					this.sounds[2].play();
				}
			} catch (Exception ex2) {
				GameUtil.logError();
			}
		}
	}
}
