package quanoria.android.metronome;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays metronome clicks: a short tone of beatSound Hz on the first beat of each bar and of sound
 * Hz on the others, each followed by silence so that one beat lasts 60/bpm seconds.
 */
public class Metronome {

	private static final int SAMPLE_RATE = 16000;
	// Length of one click in samples (0.1 s)
	private static final int TICK = 1600;

	private short beat, noteValue, bpm;
	private double beatSound, sound;
	private volatile int silence;
	private volatile boolean play = true;

	/**
	 * Writes the bars to the music stream until stop() is called. It blocks the calling thread.
	 */
	public void play() {
		calcSilence();
		byte[] first = tone(beatSound), other = tone(sound);
		// 16-bit samples, two bytes each
		byte[] silent = new byte[2 * SAMPLE_RATE];
		AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
				AudioTrack.MODE_STREAM);
		audioTrack.play();
		for (int count = 0; play; count = (count + 1) % beat) {
			audioTrack.write(count == 0 ? first : other, 0, 2 * TICK);
			for (int left = silence; left > 0 && play; left -= SAMPLE_RATE) {
				audioTrack.write(silent, 0, 2 * Math.min(left, SAMPLE_RATE));
			}
		}
		audioTrack.stop();
		audioTrack.release();
	}

	public void stop() {
		play = false;
	}

	/**
	 * The samples of silence after each click, from the current bpm.
	 */
	public void calcSilence() {
		silence = Math.max(0, SAMPLE_RATE * 60 / bpm - TICK);
	}

	/**
	 * One click: TICK samples of a sine of hz, as 16-bit little-endian PCM.
	 */
	private byte[] tone(double hz) {
		byte[] samples = new byte[2 * TICK];
		for (int i = 0; i < TICK; i++) {
			short sample = (short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * Short.MAX_VALUE);
			samples[2 * i] = (byte) sample;
			samples[2 * i + 1] = (byte) (sample >> 8);
		}
		return samples;
	}

	public void setBeat(short beat) {
		this.beat = beat;
	}

	public void setNoteValue(short noteValue) {
		this.noteValue = noteValue;
	}

	public void setBpm(short bpm) {
		this.bpm = bpm;
	}

	public void setBeatSound(double beatSound) {
		this.beatSound = beatSound;
	}

	public void setSound(double sound) {
		this.sound = sound;
	}
}
