/*
 * Keeps a copy of cart items and splits them into course and goods lists of id and name pairs.
 * Each getter filters by product type and maps each match to a DefaultIdAndName from the item id
 * and its default price package's name, using a blocking RxJava pipeline.
 */
package edu.evbetra.mall.entity;

import android.support.annotation.NonNull;

import edu.evbetra.base.ConvertUtil;
import edu.evbetra.base.Converter;
import edu.evbetra.base.DefaultIdAndName;
import edu.evbetra.callback.ChainablePredicate;
import edu.evbetra.mall.api.input.ProductType;
import edu.evbetra.student.module.main.entity.IdAndName;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SuccessInfo implements Serializable {
    private ArrayList<CartItem> cartItems=new ArrayList<>();

    public SuccessInfo(@NonNull Collection<? extends CartItem> cartItems)
    {
        // Copies into its own list, so later changes to the caller's collection are not seen here.
        this.cartItems.addAll(cartItems);
    }

    private List<IdAndName> getIdAndNames(ChainablePredicate<CartItem> predicate)
    {
        return  getItems(predicate, ConvertUtil::convertToIdAndName);
    }

    private List<IdAndName> getItems(ChainablePredicate<CartItem> predicate,Converter<CartItem,IdAndName> converter)
    {
        // Runs synchronously over the list. blockingGet yields an empty list when nothing matches.
        return Observable.fromIterable(cartItems)
                .filter(predicate::test)
                .map(cartItem->{
                    String id=cartItem.getId();
                    // Every matching item needs a non-null default price package here.
                    String name=cartItem.getDefaultPricePacakge().getName();
                    DefaultIdAndName idAndName=new DefaultIdAndName();
                    idAndName.setId(id);
                    idAndName.setName(name);
                    return (IdAndName) idAndName;
                })
                .toList()
                .blockingGet();
    }

    public List<IdAndName> getCourses() {
        // Compares the stored int type with the enum's value, so items of other types appear in
        // neither list.
        return getIdAndNames(cartItem->cartItem.getProducttype()== ProductType.EXCELLENT_COURSE.getValue());
    }

    public List<IdAndName> getGoods() {
        return getIdAndNames(cartItem->cartItem.getProducttype()== ProductType.PHYSICAL_COMMODITY.getValue());
    }
}
