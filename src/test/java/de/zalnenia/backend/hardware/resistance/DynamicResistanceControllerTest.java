package de.zalnenia.backend.hardware.resistance;

import static org.junit.Assert.assertEquals;

import de.zalnenia.ErgoApplication;
import de.zalnenia.FreshStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * H4: the resistance follows the heart rate towards the target pulse, through the callbacks the
 * rowing screen implements (one discrete step up or down).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DynamicResistanceControllerTest {

    private Authority authority;
    private DynamicResistanceController controller;
    private DynamicResistanceController.HeartRateResistanceCallbacks rowing;

    /** A fresh app whose controller steps the resistance (at step 5) towards a pulse of 140, as the rowing screen does. */
    private void stepAt140FromStep5() throws Exception {
        FreshStart.app();
        authority = ErgoApplication.getHardware().getResistanceAuthority();
        controller = ErgoApplication.getDynamicResistanceController();
        rowing = new DynamicResistanceController.HeartRateResistanceCallbacks() {
            @Override public void onResistanceIncrementRequest() { authority.discreteStepUp(); }
            @Override public void onResistanceDecrementRequest() { authority.discreteStepDown(); }
        };
        controller.setHeartrateResistanceStepping(true);
        controller.setHeartrateAutoAim(140);
        controller.intializeHeartrateStepController(RuntimeEnvironment.getApplication());
        authority.setDiscreteStep(5);
    }

    @Test
    public void heartRateBelowAimRaisesAndAboveAimLowersResistance() throws Exception {
        stepAt140FromStep5();

        // 8 pulses more than 5 below the aim are not yet enough, the 9th is
        for (int i = 0; i < 8; i++) controller.handleHeartRateUpdate(130, rowing);
        assertEquals(5, authority.getDiscreteStep());
        controller.handleHeartRateUpdate(130, rowing);
        assertEquals(6, authority.getDiscreteStep());

        // pulses within the band change nothing; 6 pulses too high step down
        for (int i = 0; i < 10; i++) controller.handleHeartRateUpdate(143, rowing);
        assertEquals(6, authority.getDiscreteStep());
        for (int i = 0; i < 6; i++) controller.handleHeartRateUpdate(160, rowing);
        assertEquals(5, authority.getDiscreteStep());

        // switched off: no change
        controller.setHeartrateResistanceStepping(false);
        for (int i = 0; i < 20; i++) controller.handleHeartRateUpdate(100, rowing);
        assertEquals(5, authority.getDiscreteStep());
    }

    @Test
    public void aLostPulseDoesNotDelayTheNextStep() throws Exception {
        stepAt140FromStep5();

        // some low pulses, the strap drops out for a moment, then the pulse is in the band a while
        for (int i = 0; i < 5; i++) controller.handleHeartRateUpdate(130, rowing);
        controller.handleHeartRateUpdate(0, rowing);
        for (int i = 0; i < 20; i++) controller.handleHeartRateUpdate(143, rowing);
        assertEquals(5, authority.getDiscreteStep());

        // 9 low pulses step up, as without the drop-out
        for (int i = 0; i < 9; i++) controller.handleHeartRateUpdate(130, rowing);
        assertEquals(6, authority.getDiscreteStep());
    }
}
