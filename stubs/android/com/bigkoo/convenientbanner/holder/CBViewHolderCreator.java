// Stand-in for ConvenientBanner's CBViewHolderCreator (library not served): makes one page holder for the banner.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
