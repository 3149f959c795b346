/*
 * Uploads snapshots of the ICVT controller state to the Firebase Realtime Database under
 * icvtPlot/<ergo id>. The constructor posts one run on a background handler, and onStroke calls
 * run again on the caller's thread. Each run builds an ICVTData snapshot, pushes it only if every
 * read succeeded, and keeps its alternate value for getAlternateRatio.
 */
package de.zalnenia.backend.logging;

import android.os.Handler;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import de.zalnenia.ErgoApplication;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.network.DefaultExecutorSupplier;
import de.zalnenia.backend.server.RealtimeDatabase;

import java.util.Map;

public class ICVTPlotter implements Runnable
{
	private static final long VALUE_DELAY_MS = 30 * 1000;
	private Handler mHandler;
	private DatabaseReference mMainRef;
	private float alternateRatio;

	public ICVTPlotter()
	{
		// Without an ergo ID of at least four characters, neither the reference nor the handler is
		// created, so every later run returns at once.
		if (ErgoApplication.getErgoID() == null)
			return;
		if (ErgoApplication.getErgoID().length() >= 4)
		{
			mMainRef = RealtimeDatabase.getMasterDB().getReference("icvtPlot").child(ErgoApplication.getErgoID());
			mHandler = DefaultExecutorSupplier.getInstance().newBackgroundHandler("icvtPlotUploader");
			mHandler.post(this);
		}
	}

	@Override
	public void run()
	{
		if (mMainRef == null)
			return;
		if (mHandler == null)
			return;
		if (ErgoApplication.getInstance() == null)
            return;
		ICVTData data = new ICVTData();
		if (data.valid)
		{
			alternateRatio = data.alternateICVT;
			// push() creates a new child key for each snapshot, so runs append entries rather than
			// overwrite one.
			mMainRef.push().setValue(data);
		}
	}

	public void onStroke()
	{
		this.run();
	}

	public float getAlternateRatio()
	{
		return alternateRatio;
	}

	private static class ICVTData
	{
		public float actualICVT;
		public int position;
		public float alternateICVT;
		public float desiredICVT;
		/**
		 * Firebase replaces this placeholder with the server's write time.
		 */
		public Map<String, String> timestamp = ServerValue.TIMESTAMP;
		private boolean valid;

		ICVTData()
		{
			// Any exception from the chain of hardware, workout or Debugger reads marks the whole
			// snapshot invalid, so a partial snapshot is never uploaded.
			try
			{
				valid = true;
				actualICVT = ErgoApplication.getHardware().getResistanceAuthority().getDiscreteController().getCurrentICVT();
				desiredICVT = Debugger.getDesiredICVT();
				position = ((HardwareSample.FreqLvl1) ErgoApplication.getWorkout().getCurrentInterval().getCache().getHardwareSampleFreqLvl1Cache().getLastSample()).stepperEncoderPosition;
				// A last max handle of zero or less gives -1 as the alternate value.
				if (Debugger.getLastMaxHandle() > 0)
				{
					alternateICVT = Debugger.getMaxFlywheelSpeed();
				}
				else
					alternateICVT = -1;
			}
			catch (Exception e)
			{
				valid = false;
			}
		}
	}
}
