/*
 * Ranks apps by how recently and how heavily their packages appear in a usage history, as a
 * listener that receives both lists together. Each call resets every score to zero, indexes the
 * scores by package name, adds decayed history weights walking from the newest entry back, then
 * sorts the score list in place by its own ordering.
 */
package com.mivorio.dev137436.app223351;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppRanker
    implements ListPairListener
{

    final PackageSource source;
    /**
     * Package name to score for the current call only; it is cleared and rebuilt on every change,
     * so no weight carries over between calls.
     */
    private final Map scoresByPackage = new HashMap();

    private AppRanker(PackageSource packagesource)
    {
        source = packagesource;
    }

    AppRanker(PackageSource packagesource, byte marker)
    {
        this(packagesource);
    }

    @Override
    public final void onListsChanged(List list, List list1)
    {
        Map map = scoresByPackage;
        map.clear();
        int size = list.size();
        for(int j = 0; j < size; j++)
        {
            AppScore appscore = (AppScore)list.get(j);
            appscore.weight = 0.0F;
            // If two scores share a package name the later one replaces the earlier in the map, so
            // only the later one collects history weight and the earlier stays at 0.
            map.put(appscore.resolveInfo.activityInfo.packageName, appscore);
        }
        // Newest history entries first; each older matching entry counts 0.95 times as much
        float decay = 1.0F;
        for(int k = list1.size() - 1; k >= 0; k--)
        {
            ActivityTimeWeight record = (ActivityTimeWeight)list1.get(k);
            AppScore appscore = (AppScore)map.get(record.activity.getPackageName());
            if(appscore != null)
            {
                float weight = appscore.weight;
                appscore.weight = record.weight * decay + weight;
                // Decay shrinks only after a match, so history entries for unknown packages cost
                // nothing; for example A weighted 2.0 last and 1.0 before it gives 2.0 + 1.0 ×
                // 0.95 = 2.95.
                decay = 0.95F * decay;
            }
        }
        Collections.sort(list);
    }
}
