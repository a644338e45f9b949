// Start stand-in: sets MicroEmulator's paint rate to a phone's 20 frames a second, then starts its window.
public class MaxFpsLauncher
{
    public static void main(String[] args)
    {
        org.microemu.device.ui.EventDispatcher.maxFps = 20;
        org.microemu.app.Main.main(args);
    }
}
