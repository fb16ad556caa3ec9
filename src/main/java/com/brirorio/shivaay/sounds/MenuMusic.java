/*
 * Plays the game's audio: short effects through a SoundPool of at most three streams, preloaded
 * from SOUNDS, and looping background music through MediaPlayer. main_player holds the looping
 * track and current_player is whatever is audible; the two differ only while a one-shot intro from
 * restartMusic(int) plays, and its completion listener hands playback back to main_player. The
 * "sound_on" and "music_on" preferences, both defaulting to true, are read on each call to decide
 * whether effects play and whether music starts. kill() frees both players and the pool, after
 * which the music methods that check current_player do nothing.
 */
package com.brirorio.shivaay.sounds;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import com.brirorio.shivaay.R;
import com.brirorio.shivaay.activities.MainActivity;

public class MenuMusic
{
	/**
	 * Maps a raw resource id to the id SoundPool returned for it, so callers pass R.raw values
	 * straight to playEffect.
	 */
	private SparseIntArray sound_ids;
	private SoundPool soundpool;
	private MediaPlayer main_player,current_player;
	private SharedPreferences shared_pref;
	/**
	 * Fractions from 0 to 1; the constructor divides its 0-100 arguments by 100, so 75 becomes
	 * 0.75.
	 */
	private float music_vol, effects_vol;
	private MainActivity activity;
	/**
	 * Resource id of the track last requested; -1 until the constructor picks its first track.
	 */
	private int current_track;
	
	/**
	 * Every entry is loaded into the pool at construction; an effect id outside this list has no
	 * pool entry.
	 */
	final public static int SOUNDS[] = 
		{R.raw.activate,R.raw.choosealienstart,R.raw.destroyobstacle1,R.raw.destroyobstacle2,R.raw.fourarms_jump,
		 R.raw.fourarms_ram,R.raw.jump,R.raw.land,R.raw.continue_and_gameover,R.raw.continue_and_gameover,R.raw.ouch,
		 R.raw.pickup_omni_charge,R.raw.pickup_plumbercoin,R.raw.wallsplat,R.raw.standard_click,R.raw.startbutton,R.raw.menuwhoosh,
		 R.raw.blink,R.raw.crate_drop,R.raw.prize_appear,R.raw.nomoney,R.raw.violet_attack,R.raw.violet_ko,
		 R.raw.violet_projectile_hitplayer,R.raw.bg3_obstacle1cactus_destroyed,R.raw.bloxx_jump,R.raw.bloxx_makebridge,
		 R.raw.crashhopper_jump,R.raw.get_hotdog,R.raw.heatblast_jump,R.raw.heatblast_projectile_hitenemy,R.raw.heatblast_throwfireball,
		 R.raw.incursean_attack,R.raw.incursean_gethit,R.raw.incursean_ko,R.raw.incursean_projectile_hitplayer,
		 R.raw.kraho_attack,R.raw.kraho_gethit,R.raw.kraho_ko,
		 R.raw.majorglorff_attack,R.raw.majorglorff_gethit,R.raw.majorglorff_ko,R.raw.majorglorff_projectile_hitplayer,
		 R.raw.mechaneer_attack,R.raw.mechaneer_gethit,R.raw.mechaneer_ko,
		 R.raw.qwork_attack,R.raw.qwork_gethit,R.raw.qwork_ko,
		 R.raw.seebik_attack,R.raw.seebik_gethit,R.raw.seebik_ko,
		 R.raw.stinkfly_flapwings,R.raw.violet_gethit,R.raw.crashhopper_land,R.raw.start_teleport,
		 R.raw.otto_attack, R.raw.otto_gethit, R.raw.otto_ko,
		 R.raw.ultipan_attack, R.raw.ultipan_gethit, R.raw.ultipan_ko,
		 R.raw.panuncian_attack, R.raw.panuncian_gethit, R.raw.panuncian_ko,
		 R.raw.launch, R.raw.jeepexplode};
	
	public MenuMusic(MainActivity parent, int music_start_vol, int sfx_start_vol)
	{	
		activity = parent;
		current_track = -1;
		music_vol = ((float)music_start_vol)/100;
		effects_vol = ((float)sfx_start_vol)/100;
		shared_pref = activity.getPreferences(Context.MODE_PRIVATE);
		// At most three effects sound at once.
		soundpool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		
		// pre-load sounds, keyed by resource id:
		sound_ids = new SparseIntArray();
		// SoundPool.load finishes in the background, so an effect requested very early may not
		// sound yet.
		for (int sound : SOUNDS)
			sound_ids.put(sound, soundpool.load(parent, sound, 1));
		
		// prepare the main track without starting it
		try
		{
			current_track = R.raw.continue_and_gameover;
			// Prepared but not started; startMusic or restartMusic starts it, subject to
			// "music_on".
			main_player = MediaPlayer.create(activity, current_track);
			main_player.setLooping(true);
			main_player.setVolume(music_vol,music_vol);
			current_player = main_player;
		}
		catch (Exception err)
		{
			Log.d("dtw6", "error playing music");
		}

	}
	
	
	/**
	 * Asking for the song already playing changes nothing; a different song replaces the player
	 * and starts at once. When nothing is playing, the new song is only prepared, so silence
	 * continues until startMusic. With no player left after kill, only current_track is updated.
	 */
	public void playMusic(int song)
	{
		// change song
		if (current_player != null)
		{
			if (current_player.isPlaying())
			{
				if (song == current_track)
					return;
					
				current_player.stop();
				// When an intro is current this frees both the intro and the paused main track
				// before the replacement is created.
				releasePlayers();
				main_player = MediaPlayer.create(activity, song);
				main_player.setLooping(true);
				main_player.setVolume(music_vol,music_vol);
				current_player = main_player;		
				current_player.start();
			}
			else
			{
				releasePlayers();
				main_player = MediaPlayer.create(activity, song);
				main_player.setLooping(true);
				main_player.setVolume(music_vol,music_vol);
				current_player = main_player;
			}
		}
		current_track = song;
	}
	
	/**
	 * Releases the current player and, while an intro is current, the main player it left paused.
	 */
	private void releasePlayers()
	{
		// When current_player is main_player, the single release below covers both references.
		if (current_player != main_player)
			main_player.release();
		current_player.release();
	}
	
	/**
	 * Guarded by current_player, so a second call does nothing.
	 */
	public void kill()
	{
		if (current_player != null)
		{
			if (current_player.isPlaying())
				current_player.stop();
			releasePlayers();
			soundpool.release();
			current_player = null;
			soundpool = null;
		}
	}
	
	public void playEffect(int effect)
	{
		// Loop count 0 plays the effect once, at priority 1 and normal rate 1.0.
		if (shared_pref.getBoolean("sound_on",true))
			soundpool.play(sound_ids.get(effect), effects_vol, effects_vol, 1, 0, 1.0f);
	}
	
	/**
	 * Same playback, ignoring the "sound_on" preference.
	 */
	public void forcePlayEffect(int effect)
	{
		soundpool.play(sound_ids.get(effect), effects_vol, effects_vol, 1, 0, 1.0f);
	}
	
	public void restartMusic()
	{
		// restart current song
		if (current_player != null)
		{
			// Rewinds whatever is current, which is the intro while one plays; it restarts only
			// when "music_on" allows.
			current_player.seekTo(0);
			if (shared_pref.getBoolean("music_on",true))
				if (!current_player.isPlaying())
					current_player.start();
		}
	}

	
	/**
	 * Fires when a non-looping intro ends: resumes the rewound main track, frees the finished
	 * intro and makes main_player current again so later pause and start calls reach it.
	 */
	private MediaPlayer.OnCompletionListener music_listener = new MediaPlayer.OnCompletionListener()
	{
		public void onCompletion(MediaPlayer mp)
		{
			if (shared_pref.getBoolean("music_on",true))
				main_player.start();
			mp.release();
			current_player = main_player;
		}
	};
	
	/**
	 * Main is paused and rewound first so the listener resumes it from the beginning; the intro is
	 * created only when current_player is non-null.
	 */
	public void restartMusic(int intro_track)
	{
		// switch to an intro music track
		// set listener to automatically switch back to the main track
		if (main_player != null)
		{
			if (main_player.isPlaying())
				main_player.pause();
			main_player.seekTo(0);
			
			if (current_player != null)
			{
				// An unfinished previous intro is replaced; the main player itself is never
				// released here.
				if (current_player != main_player)
					current_player.release();
				current_player = MediaPlayer.create(activity, intro_track);
				current_player.setLooping(false);
				current_player.setVolume(music_vol,music_vol);
				current_player.setOnCompletionListener(music_listener);
				if (shared_pref.getBoolean("music_on",true))
					current_player.start();
			}
		}

	}
	
	/**
	 * Pauses rather than stops, so startMusic resumes from the same position.
	 */
	public void stopMusic()
	{
		if (current_player != null)
			if (current_player.isPlaying())
				current_player.pause();
	}
	
	
	public void startMusic()
	{
		if (current_player != null)
			if (shared_pref.getBoolean("music_on",true))
				if (!current_player.isPlaying())
					current_player.start();
	}
}
