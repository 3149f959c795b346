/*
 * Defines the sample records for the hardware layer, each tagged with a level number through
 * SampleBase. FreqLvl1 to FreqLvl4 support averaging: add builds a new sample from two, field by
 * field, and divideBy scales that sum by a count. A caller sums n samples and divides once. add
 * leaves both operands unchanged, but divideBy(0) in FreqLvl1 and FreqLvl2 hands back the receiver
 * itself. reset clears fields in place, and each subclass calls super.reset() first so the whole
 * chain is cleared. The motor records derive voltage and power from raw pwm and current values.
 */
package de.zalnenia.backend.hardware;

import de.zalnenia.backend.workout.Avererageable;

import java.io.Serializable;
import java.util.Locale;

public class HardwareSample {
    public final static String TAG = "HardwareSample";

    /**
     * Base for every record here; freqLvl is fixed at construction and is the only state this
     * class adds to the common base. Different record classes share a level: TMAGData and the
     * motor runtime records also use 1. The constructor is package-private, so only this package
     * picks levels.
     */
    public static class SampleBase extends de.zalnenia.common.SampleBase {
        public final int freqLvl;
        SampleBase(int freqLvl) {
            this.freqLvl = freqLvl;
        }
    }

    /**
     * Level 1 record holding counters with their timestamps, plus speeds, accelerations and force.
     */
    public static class FreqLvl1 extends SampleBase  implements Serializable, Avererageable<FreqLvl1> {
        /**
         * Java serialization rejects streams written with a different serialVersionUID, so
         * changing this value stops older serialized samples from loading.
         */
        public static final long serialVersionUID = 4;   
        
        public int handleCounter;
        public long handleCounterTimestampMicros;
        public int seatCounter;
        public long seatCounterTimestampMicros;
        public int stepperEncoderPosition;
        public long stepperEncoderTimestampMicros;
        public long flywheelCounter;
        public long flywheelCounterTimestampMicros;
        public long hardwareMicros;

        public float handleSpeed;
        public float handleAccel;
        public float seatSpeed;
        public float seatAccel;
        public float flywheelAngularSpeed;
        public float flywheelAngularAccel;
        public float force;

        public FreqLvl1() {
            super(1);
        }

        /**
         * Returns a new sample whose fields are the field-wise sums, e.g. handleSpeed 2.0 + 4.0 =
         * 6.0. hardwareMicros is not summed and stays 0 in the result.
         */
        public FreqLvl1 add(FreqLvl1 item) {
            FreqLvl1 sample = new FreqLvl1();
            sample.handleCounter = this.handleCounter + item.handleCounter;
            sample.handleCounterTimestampMicros = this.handleCounterTimestampMicros + item.handleCounterTimestampMicros;

            sample.seatCounter = this.seatCounter + item.seatCounter;
            sample.seatCounterTimestampMicros = this.seatCounterTimestampMicros + item.seatCounterTimestampMicros;

            sample.stepperEncoderPosition = this.stepperEncoderPosition + item.stepperEncoderPosition;
            sample.stepperEncoderTimestampMicros = this.stepperEncoderTimestampMicros + item.stepperEncoderTimestampMicros;

            sample.flywheelCounter = this.flywheelCounter + item.flywheelCounter;
            sample.flywheelCounterTimestampMicros = this.flywheelCounterTimestampMicros + item.flywheelCounterTimestampMicros;

            sample.handleSpeed = this.handleSpeed + item.handleSpeed;
            sample.handleAccel = this.handleAccel + item.handleAccel;

            sample.seatSpeed = this.seatSpeed + item.seatSpeed;
            sample.seatAccel = this.seatAccel + item.seatAccel;

            sample.flywheelAngularSpeed = this.flywheelAngularSpeed + item.flywheelAngularSpeed;
            sample.flywheelAngularAccel = this.flywheelAngularAccel + item.flywheelAngularAccel;
            
            sample.force = this.force + item.force;

            return sample;
        }

        /**
         * For a divider of 0 the receiver itself is returned rather than a copy, so changing the
         * result changes the sum. Integer fields use truncating division: counters summing to 7
         * over 2 samples give 3, while floats keep the fraction, 6.0f / 2 = 3.0f. As in add,
         * hardwareMicros stays 0.
         */
        public FreqLvl1 divideBy(int divider) {
            if (divider == 0)
                return this;

            FreqLvl1 sample = new FreqLvl1();
            sample.handleCounter = this.handleCounter / divider;
            sample.handleCounterTimestampMicros = this.handleCounterTimestampMicros / divider;
            sample.seatCounter = this.seatCounter / divider;
            sample.seatCounterTimestampMicros = this.seatCounterTimestampMicros / divider;
            sample.stepperEncoderPosition = this.stepperEncoderPosition / divider;
            sample.stepperEncoderTimestampMicros = this.stepperEncoderTimestampMicros / divider;
            sample.flywheelCounter = this.flywheelCounter / divider;
            sample.flywheelCounterTimestampMicros = this.flywheelCounterTimestampMicros / divider;

            sample.handleSpeed = this.handleSpeed / (float)divider;
            sample.handleAccel = this.handleAccel / (float)divider;

            sample.seatSpeed = this.seatSpeed / (float)divider;
            sample.seatAccel = this.seatAccel / (float)divider;
            
            sample.flywheelAngularSpeed = this.flywheelAngularSpeed / (float)divider;
            sample.flywheelAngularAccel = this.flywheelAngularAccel / (float)divider;

            sample.force = this.force / (float)divider;

            return sample;
        }

        /**
         * Zeroes every field in place, hardwareMicros included, after the base-class reset.
         */
        public void reset() {
            super.reset();
            handleCounter = 0;
            handleCounterTimestampMicros = 0;
            seatCounter = 0;
            seatCounterTimestampMicros = 0;
            stepperEncoderPosition = 0;
            stepperEncoderTimestampMicros = 0;
            flywheelCounter = 0;
            flywheelCounterTimestampMicros = 0;
            hardwareMicros = 0;

            handleSpeed = 0;
            handleAccel = 0;
            seatSpeed = 0;
            seatAccel = 0;
            flywheelAngularSpeed = 0;
            flywheelAngularAccel = 0;
            force = 0;
        }

        /**
         * Returns a fixed string with no field values in it.
         */
        public String toString() {
            return "{}";
        }
    }
    
    /**
     * Adds a motor position, a braking torque and lettered channel values on top of
     * FreqLvl1Eleven. Its default constructor runs FreqLvl1(), so freqLvl is 1. The inherited add
     * and divideBy build plain FreqLvl1 objects, so averaging drops the fields from this class and
     * from FreqLvl1Eleven.
     */
    public static class FreqLvl1ElevenExtended extends FreqLvl1Eleven implements Serializable 
    {
    	public static final long serialVersionUID = 4;
    	
    	public short relativeMotorPosition;
    	public float braking_Torque;
    	
    	public float channelA;
    	public float channelB;
    	public float channelC;
    	public float channelD;
    	public float channelF;
    	public float channelG;
    	public float channelI;
    	public float channelJ;
    	public float channelK;
    	public float channelL;
    	
    	/**
    	 * super.reset() runs first and clears the FreqLvl1Eleven fields, then the FreqLvl1 fields;
    	 * after that the fields declared here are zeroed.
    	 */
    	public void reset()
    	{
    		super.reset();
    		relativeMotorPosition = 0;
    		braking_Torque = 0f;
    		channelA = 0f;
    		channelB = 0f;
    		channelC = 0f;
    		channelD = 0f;
    		channelF = 0f;
    		channelG = 0f;
    		channelI = 0f;
    		channelJ = 0f;
    		channelK = 0f;
    		channelL = 0f;
    	}
    }
    
    /**
     * Extends the level 1 record with extra values; construction goes through FreqLvl1(), so
     * freqLvl is 1.
     */
    public static class FreqLvl1Eleven extends FreqLvl1 implements Serializable 
    {
    	public static final long serialVersionUID = 4;
    	
    	public float handleSpeedNative; 
    	public float forceData;    	
    	public float flywheelPower;
    	public float flywheel_speed;
    	
    	public byte relativeHandlePosition; 
    	/**
    	 * Clears the inherited chain first, then the five fields declared in this class.
    	 */
    	public void reset()
    	{
    		super.reset();
    		handleSpeedNative = 0f;
        	forceData = 0f;    	
        	flywheelPower = 0f;
        	
        	relativeHandlePosition = 0;
        	flywheel_speed = 0f;
    	}	
    }

    public static class FreqLvl2 extends SampleBase implements Serializable, Avererageable<FreqLvl2> {
        public static final long serialVersionUID = 4;   
    	
        public int icvtNumUnblocks;
        public float estimatedMicroStepPosition;
        public float estimatedICVT;
        public boolean strokePhaseIsDrive;

        public FreqLvl2() {
            super(2);
        }

        /**
         * Sums the numeric fields into a new sample. strokePhaseIsDrive comes only from the
         * receiver, so in a chain a.add(b).add(c) the result keeps a's flag.
         */
        public FreqLvl2 add(FreqLvl2 item) {
            FreqLvl2 sample = new FreqLvl2();
            sample.icvtNumUnblocks = this.icvtNumUnblocks + item.icvtNumUnblocks;
            sample.estimatedMicroStepPosition = this.estimatedMicroStepPosition + item.estimatedMicroStepPosition;
            sample.estimatedICVT = this.estimatedICVT + item.estimatedICVT;
            sample.strokePhaseIsDrive = strokePhaseIsDrive;

            return sample;
        }

        /**
         * For a divider of 0 the receiver itself is returned. Otherwise icvtNumUnblocks is
         * truncated, e.g. 5 / 2 = 2, while the float estimates divide exactly.
         */
        public FreqLvl2 divideBy(int divider) {
        	FreqLvl2 sample = new FreqLvl2();
        	
        	if (divider == 0)
        		return this;
        	
            sample.icvtNumUnblocks = this.icvtNumUnblocks / divider;
            sample.estimatedMicroStepPosition = this.estimatedMicroStepPosition / (float)divider;
            sample.estimatedICVT = this.estimatedICVT / (float)divider;
            sample.strokePhaseIsDrive = strokePhaseIsDrive;
            return sample;
        }

        /**
         * Clears the three numeric fields; strokePhaseIsDrive keeps its value.
         */
        public void reset() {
            super.reset();
            
            icvtNumUnblocks = 0;
            estimatedICVT = 0;
            estimatedMicroStepPosition = 0;
        }

        public String toString() {
            return "{}";
        }
    }
    
    /**
     * Level 2 record carrying a byte buffer and index values alongside the inherited fields. The
     * inherited add and divideBy return FreqLvl2, so averaging drops these fields.
     */
    public static class FreqLvl2Eleven extends FreqLvl2
    {
    	public byte[] mDataBuffer;
    	public int posInRange;
    	public int startIndex;
    	
    	public int endIndex;
    	
    	/**
    	 * Only posInRange is cleared here; mDataBuffer, startIndex and endIndex keep their values
    	 * across a reset.
    	 */
    	public void reset()
    	{
    		super.reset();
    		
    		posInRange = 0;
    	}
    }

    public static class FreqLvl3 extends SampleBase  implements Serializable, Avererageable<FreqLvl3> 
	{
		public static final long serialVersionUID = 4;   
		
		public int stepperDelta;
		public int numCalculationsPerSecond;
		public short icvtBlockDetectionBits;
        
		public boolean sensorsOk;

		public FreqLvl3() {
			super(3);
		}

		/**
		 * icvtBlockDetectionBits are merged with bitwise OR, so a bit set in either sample stays
		 * set, e.g. 0b0010 | 0b0100 = 0b0110. The cast back to short is needed because | widens to
		 * int. The two counters are summed, and sensorsOk is not copied, so the result holds
		 * false.
		 */
		public FreqLvl3 add(FreqLvl3 item) {
			FreqLvl3 sample = new FreqLvl3();
			sample.icvtBlockDetectionBits = (short)((item.icvtBlockDetectionBits) | this.icvtBlockDetectionBits );
			sample.stepperDelta = this.stepperDelta + item.stepperDelta;
			sample.numCalculationsPerSecond = this.numCalculationsPerSecond + item.numCalculationsPerSecond;

		    return sample;
		}

		/**
		 * The merged bits are copied unchanged, so a bit set in any summed sample is still set
		 * after averaging. The counters are divided with truncation, e.g. 7 / 2 = 3. A divider of
		 * 0 throws ArithmeticException from the integer division.
		 */
		public FreqLvl3 divideBy(int divider) {
			FreqLvl3 sample = new FreqLvl3();
			sample.icvtBlockDetectionBits = this.icvtBlockDetectionBits;
			sample.stepperDelta = this.stepperDelta / divider;
			sample.numCalculationsPerSecond = this.numCalculationsPerSecond / divider;
			return sample;
		}
		
		/**
		 * Only the base reset runs; the level 3 fields keep their values.
		 */
		public void reset() {
		    super.reset();
		}
		
		/**
		 * Prints only the block detection bits and stepperDelta.
		 */
		public String toString() {
			return "{" + icvtBlockDetectionBits + "; " + stepperDelta +  "; }";
		}	
	}   
    
    public static class FreqLvl4 extends SampleBase implements Serializable, Avererageable<FreqLvl4> 
	{
		public static final long serialVersionUID = 4;   
		
		public boolean boardRebooted;
		public float icvtControllerDesiredRatio;
		public boolean seatConnected;
		public boolean rfidModuleDetected;
		public boolean seatRestartFeatureEnabled;
		public float flywheelQuality;
		public byte boardVersion5;
		public boolean isBLENameSet;
		public boolean stepperEncoderMinSet;
		public int stepperEncoderMin;
		public boolean isAdvertising;
		public boolean isInHighPowerMode = false;

		public FreqLvl4() {
			super(4);
		}

		public String toString() {
			return "{" + "; " + icvtControllerDesiredRatio + "; "+ stepperEncoderMinSet + "; " +  stepperEncoderMin + ";" + boardRebooted +"}";
		}

		/**
		 * Combines two status samples. The ratio and flywheelQuality are summed for later
		 * division, stepperEncoderMin keeps the smaller value, and the four flags are ORed so a
		 * true in either stays true. stepperEncoderMinSet comes from the receiver. boardVersion5,
		 * isBLENameSet, isAdvertising and isInHighPowerMode are not copied and keep their
		 * defaults.
		 */
		public FreqLvl4 add(FreqLvl4 item) {
			FreqLvl4 sample = new FreqLvl4();
			sample.icvtControllerDesiredRatio = this.icvtControllerDesiredRatio  +    item.icvtControllerDesiredRatio;
			sample.stepperEncoderMinSet = this.stepperEncoderMinSet;
			sample.stepperEncoderMin = Math.min(this.stepperEncoderMin, item.stepperEncoderMin);
			sample.flywheelQuality = this.flywheelQuality + item.flywheelQuality;
			sample.boardRebooted = (this.boardRebooted || item.boardRebooted);
			sample.seatConnected = (this.seatConnected || item.seatConnected);
			sample.rfidModuleDetected = (this.rfidModuleDetected || item.rfidModuleDetected);
			sample.seatRestartFeatureEnabled = (this.seatRestartFeatureEnabled || item.seatRestartFeatureEnabled);
			return sample;
		}


		/**
		 * Only the two summed floats are divided, e.g. ratios 1.5 + 2.5 = 4.0 give 2.0 over 2; the
		 * minimum and the flags pass through unchanged. Float division by 0 gives infinity or NaN
		 * instead of throwing.
		 */
		public FreqLvl4 divideBy(int divider) 
		{
			FreqLvl4 sample = new FreqLvl4();
			sample.icvtControllerDesiredRatio = this.icvtControllerDesiredRatio /  (float)divider;;
			sample.stepperEncoderMinSet = this.stepperEncoderMinSet;
			sample.stepperEncoderMin =   this.stepperEncoderMin ;
			sample.flywheelQuality = this.flywheelQuality / (float)divider; ;
			sample.boardRebooted =  this.boardRebooted;
			sample.seatConnected =  this.seatConnected;
			sample.rfidModuleDetected =  this.rfidModuleDetected;
			sample.seatRestartFeatureEnabled = this.seatRestartFeatureEnabled;
			return sample;
		}
		
		/**
		 * Only the base reset runs; the level 4 fields keep their values.
		 */
		public void reset() {
		    super.reset();
		}
	}

    /**
     * Result of a motor test; it passes level 4 to SampleBase, the same level FreqLvl4 uses.
     */
    public static class MotorTestResult extends SampleBase 
	{
		public int pwm; 
		public float voltage;  
		public float position; 
		public float rpm;
		public boolean valid;
		public float slip;
		public float stopTime;

	    public MotorTestResult() {
	        super(4);
	    }
	    

	    public boolean isValid() {
			return valid;
		}


		/**
		 * Formats with the default locale, so the decimal separator follows device settings.
		 * stopTime is cast to int because %d needs an integer type.
		 */
		public String asMessage() {
	    	return String.format(Locale.getDefault(), "%02.2fV [%d] -> %.3f RPM , stopTime = %d ms, slip = %.2f° ",voltage, pwm,rpm, (int)stopTime, slip);
	    }
	    
	    /** Converts the pwm to voltage and stores the result in the record */	    
		public void pwmToVoltage() {
	        // Linear map from pwm: pwm 100 gives 0.466 * 100 - 23.3 = 23.3, and pwm 50 gives 0.
	        voltage = (float) (0.466 * pwm - 23.3);
		}

	}
    
    /**
     * Record of two angles, per-axis and total magnitudes and a source byte, tagged level 1.
     */
    public static class TMAGData extends SampleBase 
    {
    	public float absoluteAngle;
    	public float currentAngle;
    	public float xMagnitude;
    	public float yMagnitude;
    	public float zMagnitude;
    	public float totalMagnitude;
    	public byte dataSource;
    	
    	public TMAGData(){
    		super(1);
    	}
    }
    
    public static class MotorERuntimeData extends SampleBase 
    {
    	public float highResolutionPosition;
    	public int pwm; 
    	public float voltage;  
    	public float currentSpeed; 
    	public float targetSpeed;
    	public float power;
    	public int motorCurrentmA;
    	public long timestamp;
    	public float acceleration;

	    public MotorERuntimeData() {
	        super(1);
	    }


		/** Converts the pwm to voltage, derives power and the acceleration since the previous record */	    
		public void updateDerivedValues(MotorERuntimeData previousMotorData) {
	        // Same linear pwm mapping as MotorTestResult, e.g. pwm 100 gives 23.3.
	        voltage = (float) (0.466 * pwm - 23.3);
			
	        // Dividing by 1000f makes the current a float before the multiply; pwm 100 with 2000
	        // mA gives 23.3 * 2.0 = 46.6.
	        power = voltage * (motorCurrentmA / 1000f);
	        
	        // Acceleration needs a previous record. With null, or with a timestamp difference that
	        // is not positive, acceleration keeps its old value. Example: speed 10 to 20 with
	        // timestamps 500 apart gives a timespan of 0.5 and an acceleration of 20.
	        if(previousMotorData != null) {
		        float timespan = (timestamp - previousMotorData.timestamp) / 1000f;
		        if(timespan > 0) {
		        	acceleration = (currentSpeed - previousMotorData.currentSpeed) / timespan;
		        }
	        }
		}

	}

    public static class MotorRuntimeData extends SampleBase 
    {
    	public float highResolutionPosition;
    	public int pwm; 
    	public float voltage;  
    	public int motorPos; 
    	public float power;
    	public int motorCurrentmA;

	    public MotorRuntimeData() {
	        super(1);
	    }


		/** Converts the pwm to voltage and derives the power, storing both in the record */	    
		public void updatePowerAndVoltage() {
	        // Same linear pwm mapping as the other motor records.
	        voltage = (float) (0.466 * pwm - 23.3);
			
	        // Computed in double and then narrowed to float; pwm 100 with 2000 mA gives 46.6, as
	        // in MotorERuntimeData.
	        power = (float) (voltage * (motorCurrentmA / 1000.0));
		}

	}
    
}
