/*
 * FIRE pressed at once leaves the splash showing; only after the title settles does FIRE lead to
 * the menu.
 */
package Logical;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameHost
{
    @Test
    public void splashIgnoresKeysUntilTheTitleSettlesThenLoadsTheMenu() throws Exception
    {
        press(FIRE);
        Thread.sleep(1000);
        assertTrue(canvas.screen instanceof SplashScreen);
        toMainMenu();
    }
}
