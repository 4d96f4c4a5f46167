/*
 * Sets the home logo. On reload it stops the animation and shows logoImage; otherwise it reads the
 * logo from the classpath path that getLogoPath returns.
 */
package ui;

final class LoadResourceRunnable implements Runnable
{
    private final boolean reload;
    
    LoadResourceRunnable(boolean reload)
    {
        this.reload=reload;
    }
    
    public final void run()
    {    	
        // 线程运行时，shell可能启动后被关闭
        if(MainUI.mainShell==null||MainUI.mainShell.isDisposed())
        {
            return;
        }
        if(reload)
        {
            MainUI.homeLogo.stopAnimation();
            MainUI.homeLogo.setImage(MainUI.logoImage);
        }
        else
        {
            // 从jar包中读取logo
            String logourl=MainUI.getLogoPath();            
            // Resolved against the package of mainInstance's class unless the path begins with a
            // slash.
            MainUI.homeLogo.loadImage(MainUI.mainInstance.getClass().
            		getResourceAsStream(logourl));
        }
    }
}
