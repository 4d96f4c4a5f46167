/*
 * On each resize, sets listSplitter's three weights so the outer two equal searchBarHeight and
 * statusBarHeight and the middle one gets the rest of the client height.
 */
package ui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

// 窗口大小变化事件，修改Sash权重
final class ResizeWeightsListener extends ControlAdapter
{
    public final void controlResized(ControlEvent event)
    {
        int height=MainUI.listSplitter.getClientArea().height;
        // For example, height 500 with bars of 40 and 20 gives weights 40, 440, 20; heights no
        // larger than the two bars combined leave the weights unchanged.
        if(height>MainUI.searchBarHeight+MainUI.statusBarHeight)
        {
            MainUI.listSplitter.setWeights(new int[]{
                MainUI.searchBarHeight,height-MainUI.searchBarHeight-MainUI.statusBarHeight,
                MainUI.statusBarHeight});
        }
    }
}
