/*
 * Loads the game's sound clips once into Player objects and plays them by sound code, with a short
 * cooldown and optional phone vibration. Codes 0 to 7 index parallel tables: arrSoundType picks
 * AMR for slots 0 to 6 and MIDI for slot 7, load fills players[] for MIDI and sounds[] for AMR,
 * and arrVibraLength gives a vibration time. sndPlay prefers a players[] entry over a sounds[]
 * entry and remembers the code in lastsnd, and sndStop stops and rewinds that entry. load must run
 * before sndPlay can find anything to start.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Snd
{

	//SONGS CODES
	public static final int _SND_NONE		= -1;
	
	public static final int _SND_LEVEL_START	= 0;
	public static final int _SND_LEVEL_END		= 1;
	public static final int _SND_DEATH			= 2;
	public static final int _SND_BONUS			= 3;
	public static final int _SND_MEGABONUS		= 4;
	
	public static final int _SND_TIMEOUT = 5;
	public static final int _SND_KEY = 6;
	
	public static final int _SND_INTRO = 7;
	
	public static final int SND_INTRO = _SND_INTRO;
	public static final int SND_MEGA_BONUS = _SND_MEGABONUS;
	public static final int SND_BONUS = _SND_BONUS;
	public static final int SND_KEY = _SND_KEY;
	/**
	 * Drag has no sound; its negative code makes sndPlay return at once, so vibration is skipped
	 * too.
	 */
	public static final int SND_DRAG = _SND_NONE;
	
	
	public static final int SND_LEVEL_START = _SND_LEVEL_START;
	public static final int SND_OUT_OF_SPACE = _SND_DEATH;
	public static final int SND_EAGLES = _SND_DEATH;
	public static final int SND_TIMEOUT = _SND_TIMEOUT;
	public static final int SND_LEVEL_COMPLETED = _SND_LEVEL_END;
	public static final int SND_WIN = _SND_LEVEL_END;
	public static final int SND_GAME_OVER = _SND_DEATH;
	
	
	/**
	 * Worked value: 5 * 300 = 1500.
	 */
	public static final int	TIME_SND_TIMEOUT		= SND_TIMEOUT * 300;
	
	private static final int AMR = 10000;
	private static final int MIDI = 0;

	
	private static final int[] arrSoundType =            {AMR, AMR, AMR, AMR, AMR, AMR, AMR, MIDI};

	
	public static boolean	_bSoundOn	= true;
	public static boolean	_bVibraOn	= true;
	
	public static final int _VIBRA_BOOM = 2;
	/**
	 * Only slot 2 (_SND_DEATH, also _VIBRA_BOOM) vibrates, for 250 ms.
	 */
	private static final int[] arrVibraLength =  {0, 0, 250, 0, 0, 0, 0, 0};

	
	private static final Player[] sounds = new Player[8];
	private static final Player[] players = new Player[8];
 
	
	public static void constructor()
	{
	}
	
	public static void load()
	{
		for (int i = 0; i < arrSoundType.length ; i++)
			if (arrSoundType[i] == MIDI)
				try
				{
					// Slot 7 loads '/a7.mid'. Any exception skips the rest of the slot, including
					// its Load.nextLoadPhase call; if createPlayer is what failed, the entry stays
					// null.
					Player player = Manager.createPlayer(Dev.getFile('/' + "a" + i + ".mid"),"audio/midi");
					players[i] = player;
					player.realize();

					player.prefetch();
					VolumeControl volume = (VolumeControl)player.getControl("VolumeControl");
					volume.setLevel(50);

					Thread.sleep(100);
					
					Load.nextLoadPhase();
				}
				catch (Exception e)
				{
				}
		
		for (int i = 0; i < arrSoundType.length ; i++)
			if (arrSoundType[i] > 0)
				try
				{
					Player player = Manager.createPlayer(Dev.getFile('/' + "a" + i + ".amr"),"audio/amr");
					sounds[i] = player;
					player.realize();
					

					player.prefetch();
					VolumeControl volume = (VolumeControl)player.getControl("VolumeControl");
					volume.setLevel(100);
					Thread.sleep(100);
					Load.nextLoadPhase();
				}
				catch (Exception e)
				{
				}
	}

	
	public static final void reverse()
	{
		_bSoundOn = !_bSoundOn;
		sndStop();
	}

	private static long sndtime;
	private static int lastsnd;
	
	public static final void sndPlay(int sound)
	{
	    if(sound < 0) return;
		long time = System.currentTimeMillis();

		// sndtime throttles playback: after a start at 1000 ms, a call at 1200 ms is ignored and a
		// call at 1251 ms plays.
		if (_bSoundOn && time > sndtime && (sounds[sound] != null || players[sound] != null))
		{
			sndStop();
			if(players[sound] != null)
			{
				try
				{
					players[sound].setMediaTime(0);
				}
				catch (Exception e)
				{
				}
				try
				{
					players[sound].start();
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				try
				{
					sounds[sound].start();
				}
				catch (Exception e)
				{
				}
				

			}

			lastsnd = sound;

			sndtime = time + 250;
		}
		
		// Vibration is checked separately from sound, so it still runs when sound is off or the
		// call was throttled.
		if (_bVibraOn)
		{
			try
			{
    			int length = arrVibraLength[sound];
    			if(length != 0)
    			{
    			    M._display.vibrate(length);
				}
			}
			catch (Exception e)
			{

			}
		}


	}

	public static final void sndStop()
	{
		try
		{
			// Exceptions from both steps are swallowed, so calling this with lastsnd at -1 or on
			// an empty slot does nothing.
			players[lastsnd].stop();
			
		}
		catch (Exception e)
		{
		}

		{
			try
			{
				players[lastsnd].setMediaTime(0);				
			}
			catch (Exception e)
			{
			}
			
		}

		lastsnd = -1;
	}

	public static final void vibraPlay(int sound)
	{
		if (_bVibraOn)
		{
			try
			{
    			int length = arrVibraLength[sound];
    			if(length != 0)
    			{
    			    M._display.vibrate(length);
				}
			}
			catch (Exception e)
			{
			    e.printStackTrace();		        
			}
		}
	}
}
