/*
 * Holds the mall module's shared state as one instance: the signed-in user's info, the cart cached
 * in a MutableLiveData, and the shipping address. prepare must run first; it creates the instance
 * once, registers the API types and calls init, which creates the LiveData and the main-thread
 * Handler. get then lazily builds a HostDelegate from the stored builder and runs attachToHost,
 * which derives the cart key and data source, clears the cached cart and reloads cart and address.
 * Cart edits fetch the cached Cart through getCartSync, change it in place and call
 * notifyCartChanaged so observers receive it again. load and save go through the DataSource and
 * write successful results back into the LiveData.
 */
package edu.evbetra.mall.context;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.address.Node;
import edu.evbetra.address.NodeRepocitoryFactory;
import edu.evbetra.base.BaseData;
import edu.evbetra.base.ComposedMoudleListener;
import edu.evbetra.base.ContextSupplierHolder;
import edu.evbetra.base.MoudleContext;
import edu.evbetra.base.MoudleListener;
import edu.evbetra.base.Objects;
import edu.evbetra.base.Role;
import edu.evbetra.base.Router;
import edu.evbetra.mall.HostDelegate;
import edu.evbetra.mall.HostDelegateBuilder;
import edu.evbetra.mall.MallConfig;
import edu.evbetra.mall.api.CartApi;
import edu.evbetra.mall.api.DataSource;
import edu.evbetra.mall.api.MallApi;
import edu.evbetra.mall.api.Parents;
import edu.evbetra.mall.api.Student;
import edu.evbetra.mall.api.output.Product;
import edu.evbetra.mall.entity.Cart;
import edu.evbetra.mall.entity.CartItem;
import edu.evbetra.mall.entity.CartOperation;
import edu.evbetra.payment.Purchaser;
import edu.evbetra.payment.api.PayApi;
import edu.evbetra.payment.api.output.PaymentResult;
import edu.evbetra.persistent.PersistentStoreFactory;
import edu.evbetra.persistent.QueryKey;
import edu.evbetra.student.http.ApiFactory;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.IdAndName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Serves CartApi by going through mDataSource, CartOperation by editing the cached Cart, and
 * HostDelegate by forwarding to mHostDelegate.
 */
@EqualsAndHashCode
@ToString
public class MallContext implements MoudleContext, HostDelegate, CartApi, CartOperation {
    private static final String TAG = "====_MallContext";

    public static final String ACTIVITY_MALL_COURSE = "ACTIVITY_MALL_COURSE";
    /**
     * Set by prepare and cleared by destory; get reads it without a null check, so prepare has to
     * be called before get.
     */
    private static MallContext sMallContext;
    /**
     * compareAndSet on this flag lets only the first prepare after start or after destory build a
     * new instance, and lets only one destory clear it.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    private @Getter
    @Setter
    @Accessors(chain = true)
    UserInfo mUserInfo;
    private @Getter
    @Setter
    @Accessors(chain = true)
    LifecycleObserver mLifecycleObserver;
    private @Getter
    @Setter
    @Accessors(chain = true)
    MallConfig mMallConfig;
    private @Getter
    @Setter
    @Accessors(chain = true)
    HostDelegate mHostDelegate;
    private @Getter
    @Setter
    @Accessors(chain = true)
    MoudleListener mMoudleListener;
    private @Getter
    @Setter
    @Accessors(chain = true)
    DataSource mDataSource;
    /**
     * A null value means no cart is cached yet; getCartSync, getCartAsync and load fill it. It is
     * created in init, so cart methods need init to have run.
     */
    private @Getter
    @Setter
    @Accessors(chain = true)
    MutableLiveData<Cart> mCartMutableLiveData;
    /**
     * Built from the user info in attachToHost and used as the key for both the persistent-store
     * read and load/save.
     */
    private @Getter
    @Setter
    @Accessors(chain = true)
    CartQueryKey mCartQueryKey;
    private @Getter
    @Setter
    @Accessors(chain = true)
    Handler handler;
    private @Getter
    @Setter
    @Accessors(chain = true)
    PaymentFacotry paymentFacotry;
    @Getter
    @Setter
    @Accessors(chain = true)
    private LocationAddress locationAddress = new LocationAddress();

    private @Getter
    @Setter
    @Accessors(chain = true)
    HostDelegateBuilder hostDelegateBuilder;

    /**
     * Synchronized, so concurrent first calls build and attach one HostDelegate; later calls
     * return the instance unchanged while a delegate is set.
     */
    public static synchronized MallContext get() {
        Log.i(TAG, "getMallContext at " + new Date());
        if (sMallContext.getMHostDelegate() == null) {
            final HostDelegate hostDelegate = sMallContext.initHostDelegate();
            sMallContext.attachToHost(hostDelegate);
        }
        return sMallContext;
    }

    public static boolean isItialized() {
        return initialized.get();
    }

    /**
     * setValue with the same Cart instance makes LiveData dispatch again, so observers see edits
     * made in place; nothing is sent while no cart is cached.
     */
    private void notifyCartChanaged() {
        final Cart cart = mCartMutableLiveData.getValue();
        if (cart != null) {
            mCartMutableLiveData.setValue(cart);
        }
    }

    /**
     * Yields an empty Cart unless retcode is 0 and items are present; for example retcode 1 gives
     * a Cart with no items.
     */
    @NonNull
    private Cart parseCart(BaseData<CartInfo> data) {
        CartInfo cartArray = data.getData();
        final Cart cart = new Cart();
        if (data.getRetcode() == 0) {
            if (cartArray.getCartItems() != null) {
                cart.save(cartArray.getCartItems());
            }

        }
        return cart;
    }

    /**
     * Only captures the builder; the host is attached lazily by get. The application context is
     * kept rather than the passed one so the supplier outlives any activity.
     */
    public static void prepare(Context context, HostDelegateBuilder builder) {
        if (initialized.compareAndSet(false, true)) {
            sMallContext = new MallContext();
            Context applicationContext = context.getApplicationContext();
            // getCartSync later uses this supplier to open the persistent store.
            ContextSupplierHolder.setContextSupplier(() -> applicationContext);
            ApiFactory.registeIfAbsent(context, MallApi.class);
            ApiFactory.registeIfAbsent(context, PayApi.class);
            ApiFactory.registeIfAbsent(context, Student.class);
            ApiFactory.registeIfAbsent(context, Parents.class);
            sMallContext.
                    setHostDelegateBuilder(builder);
            sMallContext.init(context);
        }


    }

    /**
     * Rebuilds the delegate from the builder and reattaches, which reloads the cart and address
     * for whatever user the new delegate reports.
     */
    public static synchronized void refresh() {
        if (sMallContext != null) {
            final HostDelegate initHostDelegate = sMallContext.initHostDelegate();
            sMallContext.attachToHost(initHostDelegate);
        }
    }

    @Override
    public CartItem add(Product product) {
        CartItem add = getCartSync().add(product);
        notifyCartChanaged();
        return add;
    }

    @Override
    public int amount(Product product) {
        return getCartSync().amount(product);
    }

    /**
     * Order matters: the delegate must be set before initDataSource, which reads the user through
     * it, and the cart key must exist before loadCart runs.
     */
    public void attachToHost(HostDelegate hostDelegate) {
        Log.i(TAG, "attachToHost at" + new Date());
        Log.i(TAG, "type of HostDelegate " + hostDelegate.getClass().getCanonicalName());
        setMHostDelegate(hostDelegate);
        UserInfo userInfo = hostDelegate.getUserInfo();

        Log.i(TAG, "attachToHost: attached User " + userInfo);

        this.mCartQueryKey = new CartQueryKey(userInfo);
        setMUserInfo(userInfo);
        setMDataSource(initDataSource());
        setTargetShipName(userInfo.getName());
        setTargetShiphoneNubmer(hostDelegate.getShipPhoneNumber());
        setPaymentFacotry(new DefaultPaymentFactory());
        /**
         * refresh old data
         */
        mCartMutableLiveData.setValue(null);
        // The emission itself is ignored here; load's doOnNext already stores the parsed cart.
        loadCart().subscribe(data -> { }, Throwable::printStackTrace);
        loadAddress();
    }

    @Override
    public long cartItemCount() {
        return getCartSync().cartItemCount();
    }

    protected void customContextAfterInit() {
    }

    protected void customContextBeforeInit() {
    }

    public void delete(Product product) {
        String id = CartItem.parseProductId(product);
        getCartSync().delete(id);
        notifyCartChanaged();
    }

    /**
     * Deletes every product first and notifies observers once at the end rather than once per
     * item.
     */
    public void delete(Iterable<? extends Product> ps) {
        for (Product p : ps) {
            getCartSync().delete(CartItem.parseProductId(p));
        }
        notifyCartChanaged();
    }

    @Override
    public void destory() {
        if (initialized.compareAndSet(true, false)) {
            this.sMallContext = null;
        }
    }

    public String getAddress() {
        return getLocationAddress().getAddress();
    }

    public Node getAddressNode() {
        return getLocationAddress().getAddressNode();
    }

    /**
     * Answers at once with the cached cart; otherwise loads, parses, caches and then answers. On a
     * load error the consumer is not called and the error is only printed.
     */
    @SuppressLint("CheckResult")
    public void getCartAsync(ValueConsumer<Cart> response) {
        Cart cart = mCartMutableLiveData.getValue();
        if (cart != null) {
            response.accept(cart);
        } else {
            loadCart()
                    .subscribe(cartBaseData -> {
                        final Cart cartObj = parseCart(cartBaseData);
                        mCartMutableLiveData.setValue(cartObj);
                        response.accept(cartObj);
                    }, Throwable::printStackTrace);
        }
    }


    /**
     * Reads the saved cart on the calling thread when none is cached (the loader answers on the
     * main thread, which may be this one) and caches it; an empty cart only when nothing is saved.
     */
    public Cart getCartSync() {
        Cart cart = mCartMutableLiveData.getValue();
        if (cart == null) {
            BaseData<CartInfo> blockingFirst = new BaseData<>();
            try {
                // A null read becomes retcode 1, so parseCart returns an empty cart; an exception
                // from the read or the cast leaves cart null and falls through to the default
                // below.
                Object saved = PersistentStoreFactory.create(ContextSupplierHolder.getContextSupplier().get()).read(mCartQueryKey);
                blockingFirst.setData((CartInfo) saved);
                blockingFirst.setRetcode(saved == null ? 1 : 0);
                cart = parseCart(blockingFirst);
            } catch (Exception e) {
                e.printStackTrace();
            }

            /** defaut */
            if (cart == null) {
                cart = new Cart();
            }
            mCartMutableLiveData.setValue(cart);
        }
        return cart;
    }

    public Purchaser getPayment(FragmentActivity activity, ValueConsumer<PaymentResult> resultValueConsumer, ValueConsumer<Throwable> throwableValueConsumer) {
        return getPaymentFacotry().getPayment(activity, resultValueConsumer, throwableValueConsumer);
    }

    @Override
    public <T extends IdAndName> io.reactivex.Observable<T> getProxyUsers() {
        return getMHostDelegate().getProxyUsers();
    }

    /**
     * Reads the role through the host delegate on each call and throws if the delegate or its user
     * info is missing.
     */
    public Role getRole() {
        Objects.requireNonNull(mHostDelegate, "HostDelegate is null");
        UserInfo userInfo = mHostDelegate.getUserInfo();
        Objects.requireNonNull(userInfo, "userInfo is null");
        return userInfo.getMRole();
    }

    @Override
    public Router getRouter() {
        return getMHostDelegate().getRouter();
    }

    /**
     * Builds a new list on each call; it is empty when no item is selected.
     */
    @NonNull
    public List<CartItem> getSelectedCartItems() {
        ArrayList<CartItem> selectedItems = new ArrayList<>();
        for (CartItem it : getCartSync().findAll()) {
            if (it.isSelected()) {
                selectedItems.add(it);
            }
        }
        return selectedItems;
    }

    @Override
    public String getShipPhoneNumber() {
        return getMHostDelegate().getShipPhoneNumber();
    }

    @Override
    public <T extends IdAndName> io.reactivex.Observable<T> getSubjectItems() {
        return getMHostDelegate().getSubjectItems();
    }

    public String getTargetShipName() {
        return getLocationAddress().getTargetShipName();
    }

    public String getTargetShiphoneNubmer() {
        return getLocationAddress().getTargetShiphoneNubmer();
    }

    @Override
    public UserInfo getUserInfo() {
        return getMHostDelegate().getUserInfo();
    }

    @Override
    public void init(Context context) {
        customContextBeforeInit();
        mCartMutableLiveData = new MutableLiveData<>();
        this.handler = new Handler(Looper.getMainLooper());
        mMoudleListener = new ComposedMoudleListener();
        mMoudleListener.onMoudleStartUp(context);
        customContextAfterInit();
    }


    protected DataSource initDataSource() {
        return new DataSource(getUserInfo(), ApiFactory.getApi(MallApi.class));
    }

    protected HostDelegate initHostDelegate() {
        return hostDelegateBuilder.build();
    }

    /**
     * An empty cart returns false rather than true; with two items of which one is unselected the
     * loop also returns false.
     */
    public boolean isAllCartItemSelected() {
        Iterable<CartItem> all = getCartSync().findAll();
        if (all.iterator().hasNext()) {
            for (CartItem ci : all) {
                if (!ci.isSelected()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isOf(Role role) {
        return getRole().equals(role);
    }

    @Override
    @SuppressLint("CheckResult")
    public io.reactivex.Observable<BaseData<CartInfo>> load(QueryKey loadKey) {
        Log.i(TAG, "load: " + loadKey);
        return mDataSource.load(loadKey).doOnNext(cartArrayBaseData -> {
            try {
                Cart cart = parseCart(cartArrayBaseData);
                mCartMutableLiveData.setValue(cart);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @SuppressLint("CheckResult")
    public void loadAddress() {
        new ShipAddressResourceLoader().load(new AddressQueryKey(getMUserInfo()))
                .subscribe(shipAddrBaseData -> {
                    if (shipAddrBaseData.getRetcode() == 0) {
                        try {
                            final ShipAddressInfo data = shipAddrBaseData.getData();
                            setAddress(data.getAddress());
                            setAddressNode(NodeRepocitoryFactory.get().getNode(data.getAddressNodeId()));
                            setTargetShipName(data.getTargetShipName());
                            setTargetShiphoneNubmer(data.getTargetShiphoneNubmer());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, Throwable::printStackTrace);
    }

    public io.reactivex.Observable<BaseData<CartInfo>> loadCart() {
        return load(mCartQueryKey);
    }

    /**
     * Needs the handler created in init; the runnable then runs on the main thread.
     */
    public void post(Runnable runnable) {
        Objects.requireNonNull(handler, "");
        handler.post(runnable);
    }

    public void postDelay(Runnable runnable, long deplay) {
        Objects.requireNonNull(handler, "");
        handler.postDelayed(runnable, deplay);
    }

    @SuppressLint("CheckResult")
    @Override
    public io.reactivex.Observable<BaseResponse> save(QueryKey saveKey, CartInfo saveInfo) {
        Log.i(TAG, "save: " + saveKey);
        final io.reactivex.observables.ConnectableObservable<BaseResponse> observable = mDataSource.save(saveKey, saveInfo).replay();
        observable.connect();
        observable.subscribe((BaseResponse cartBaseData) -> {
                    if (cartBaseData.getRetcode() == 0) {
                        mCartMutableLiveData.setValue(saveInfo.getCart());
                    }
                }
                , Throwable::printStackTrace);
        return observable;
    }

    /**
     * The save result is not observed; an error is only printed.
     */
    public void saveAddress() {
        new ShipAddressResourceLoader().save(
                new AddressQueryKey(getMUserInfo()),
                new ShipAddressInfo(getLocationAddress())
        ).subscribe(result -> { }, Throwable::printStackTrace);
    }

    /**
     * getCartSync supplies the cart, reading it from the persistent store first if nothing is
     * cached.
     */
    public io.reactivex.Observable<BaseResponse> saveCart() {
        return save(mCartQueryKey, new CartInfo(getCartSync()));
    }

    /**
     * The item is changed directly; the notification re-sends the cached cart so observers redraw.
     */
    public void select(CartItem cartItem, boolean select) {
        cartItem.setSelected(select);
        notifyCartChanaged();
    }

    /**
     * Applies the flag to every item, then notifies once.
     */
    public void selectAll(boolean isSelect) {
        for (CartItem ci : getCartSync().findAll()) {
            ci.setSelected(isSelect);
        }
        notifyCartChanaged();
    }

    /**
     * Returns the LocationAddress, not this, so chained calls continue on the address object.
     */
    public LocationAddress setAddress(String address) {
        return getLocationAddress().setAddress(address);
    }

    public LocationAddress setAddressNode(Node node) {
        return getLocationAddress().setAddressNode(node);
    }

    /**
     * Replaces the whole address object; the delegating getters and setters then act on the new
     * one.
     */
    public MallContext setLocationAddress(LocationAddress locationAddress) {
        this.locationAddress = locationAddress;
        return this;
    }

    public LocationAddress setTargetShipName(String targetShipName) {
        return getLocationAddress().setTargetShipName(targetShipName);
    }


    public LocationAddress setTargetShiphoneNubmer(String targetShiphoneNubmer) {
        return getLocationAddress().setTargetShiphoneNubmer(targetShiphoneNubmer);
    }

    @Override
    public CartItem setToAmount(Product value, int amount) {
        CartItem cartItem = getCartSync().setToAmount(value, amount);
        notifyCartChanaged();
        return cartItem;
    }

    @Override
    public CartItem substract(Product product) {
        CartItem substract = getCartSync().substract(product);
        notifyCartChanaged();
        return substract;
    }

    /**
     * With no cached cart, loads it through the DataSource; otherwise it only re-emits the cached
     * cart and makes no request.
     */
    public void trigerCartRefresh() {
        if (mCartMutableLiveData.getValue() == null) {
            loadCart().subscribe(data -> { }, Throwable::printStackTrace);
        } else {
            notifyCartChanaged();
        }

    }
}
