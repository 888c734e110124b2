/*
 * Callbacks that ShareStoreItemViewHolder uses to report row selection changes and taps on the
 * evaluation prompt.
 */
package com.vellania.share.store;

import com.vellania.model.StoreBase;

public interface ShareStoreItemViewHolderInterface {
         public void onSelected(StoreBase aStoreBase, boolean isSelected);
         public void onEvalulation(StoreBase aStoreBase);
}
