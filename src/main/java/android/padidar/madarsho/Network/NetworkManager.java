/*
 * Hands out Retrofit service proxies for five backends, each built once and cached in a static
 * field, so later calls on any instance return the same proxy. A client accessor such as
 * madarshoClient() calls its create...Service method. That method assembles an OkHttp client with
 * a silent logging interceptor, this instance's flavor interceptor, a per-backend authorization
 * interceptor where one is added, and ten-second timeouts. It then attaches that client to a
 * lazily built static Retrofit.Builder whose base URL comes from NetworkingConstants. The static
 * reset methods clear a cached client together with its builder, so the next accessor call reads
 * the base address again.
 */
package android.padidar.madarsho.Network;

import android.content.Context;
import android.padidar.madarsho.Network.Interceptors.AnalyticsAuthorizationInterceptor;
import android.padidar.madarsho.Network.Interceptors.AnonymousAuthorizationInterceptor;
import android.padidar.madarsho.Network.Interceptors.AuthorizationInterceptor;
import android.padidar.madarsho.Network.Interceptors.FlavorInterceptor;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds and caches one Retrofit service per backend. The Retrofit builders, services and lock
 * flag are static, so every instance from with() shares them. Each instance holds only its
 * context and its own flavor interceptor.
 */
@SuppressWarnings("WeakerAccess")
public class NetworkManager {
    public static final String BASIC_USERNAME = "root";
    public static final String BASIC_PASSWORD = "<BASIC_PASSWORD>";
    public static final String SECRET = "<SECRET>";
    /**
     * Both timeouts are counted in seconds, since every client built here passes them with
     * TimeUnit.SECONDS.
     */
    public static final int READ_TIMEOUT = 10;
    public static final int CONNECT_TIMEOUT = 10;
    private final Context mContext;
    /**
     * Made per instance, yet a cached service keeps the interceptor of whichever instance built it
     * first.
     */
    private FlavorInterceptor flavorInterceptor;
    /**
     * Each builder is created on first use by its get...Builder method and shared by all
     * instances; only the content, Madarsho and analytics builders can be set back to null by a
     * reset method.
     */
    private static Retrofit.Builder madarshoBuilder;
    private static Retrofit.Builder analyticsBuilder;
    private static Retrofit.Builder contentBuilder;
    private static Retrofit.Builder searchBuilder;
    private static Retrofit.Builder tebyanBuilder;
    /**
     * Null until the first accessor call; after that every caller gets this same proxy until a
     * reset clears it.
     */
    private static MadarshoClient madarshoClient;
    private static AnalyticsClient analyticsClient;
    private static ContentClient contentClient;
    private static SearchClient searchClient;
    private static TebyanClient tebyanClient;
    /**
     * Written only by Lock() and Unlock() and read only by isLocked(); nothing in this class
     * checks it before building or returning a client.
     */
    private static boolean isLocked;

    /**
     * Returns a fresh instance on each call; the instance matters when it is the one that first
     * builds a cached service, because its context and flavor interceptor go into that service.
     */
    public static NetworkManager with(Context context) {
        return new NetworkManager(context);
    }

    public NetworkManager(Context mContext) {
        flavorInterceptor = new FlavorInterceptor();
        this.mContext = mContext;
    }

    /**
     * Builds a new proxy on every call, while madarshoClient() keeps the first one. OkHttp runs
     * application interceptors in the order they are added, so AuthorizationInterceptor sees each
     * request first, then logging, then the flavor interceptor.
     */
    public <S> S createMadarshoService(Class<S> serviceClass) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // At level NONE the logging interceptor passes traffic through without writing anything.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Gets this instance's context; when reached through madarshoClient(), that context stays
        // held for as long as the cached proxy lives.
        AuthorizationInterceptor interceptor = new AuthorizationInterceptor(mContext);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(interceptor)
                .addInterceptor(logging)
                .addInterceptor(flavorInterceptor)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        // The shared builder's client is replaced on each call, so build() takes the most recent
        // OkHttp client into the new Retrofit instance.
        return getMadarshoBuilder().client(httpClient.build())
                .build()
                .create(serviceClass);
    }

    /**
     * Reads the analytics address only when the builder is created, and keeps it until
     * resetAnalyticsClient() clears it. Gson parses dates with this pattern, which has no
     * time-zone or fraction part.
     */
    public static Retrofit.Builder getAnalyticsBuilder() {
        if (analyticsBuilder == null) {
            analyticsBuilder = new Retrofit.Builder()
                    .baseUrl(NetworkingConstants.getAnalyticsBaseAddress())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                            .create()));
        }
        return analyticsBuilder;
    }

    /**
     * A null field here means either first use or a reset set off by a changed remote analytics
     * address.
     */
    public AnalyticsClient analyticsClient() {
        if (analyticsClient == null) {
            analyticsClient = createAnalyticsService(AnalyticsClient.class);

        }
        return analyticsClient;
    }

    /**
     * No reset method clears this field or its builder, so once built it keeps the address read at
     * that time.
     */
    public SearchClient searchClient() {
        if (searchClient == null) {
            searchClient = createSearchService(SearchClient.class);

        }
        return searchClient;
    }

    /**
     * The order differs from the Madarsho client: logging, then flavor, then
     * AnalyticsAuthorizationInterceptor, so the authorization step runs last of the three.
     */
    public <S> S createAnalyticsService(Class<S> serviceClass) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        AnalyticsAuthorizationInterceptor interceptor = new AnalyticsAuthorizationInterceptor();
        OkHttpClient.Builder analyticsHttpClient = new OkHttpClient.Builder();
        analyticsHttpClient.addInterceptor(logging)
                .addInterceptor(flavorInterceptor)
                .addInterceptor(interceptor)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        return getAnalyticsBuilder().client(analyticsHttpClient.build())
                .build()
                .create(serviceClass);
    }

    /**
     * Uses AnonymousAuthorizationInterceptor, placed between logging and the flavor interceptor.
     */
    public <S> S createContentService(Class<S> serviceClass) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        AnonymousAuthorizationInterceptor interceptor = new AnonymousAuthorizationInterceptor();
        OkHttpClient.Builder contentHttpClient = new OkHttpClient.Builder();
        contentHttpClient.addInterceptor(logging)
                .addInterceptor(interceptor)
                .addInterceptor(flavorInterceptor)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        return getContentBuilder().client(contentHttpClient.build())
                .build()
                .create(serviceClass);
    }

    /**
     * The only service built without an authorization interceptor; just logging and the flavor
     * interceptor are applied.
     */
    public <S> S createTebyanService(Class<S> serviceClass) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder tebyanHttpClient = new OkHttpClient.Builder();
        tebyanHttpClient.addInterceptor(logging)
                .addInterceptor(flavorInterceptor)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        return getTebyanBuilder().client(tebyanHttpClient.build())
                .build()
                .create(serviceClass);
    }


    /**
     * Its address comes from getSearchBaseAddress(), which returns the main base address, so
     * search and Madarsho calls share a host though each has its own builder.
     */
    public static Retrofit.Builder getSearchBuilder() {
        if (searchBuilder == null) {
            searchBuilder = new Retrofit.Builder()
                    .baseUrl(NetworkingConstants.getSearchBaseAddress())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                            .create()));
        }
        return searchBuilder;
    }

    /**
     * Built from the tebyan_base_address remote value; no reset clears it, so the first value read
     * stays for as long as the class is loaded.
     */
    public static Retrofit.Builder getTebyanBuilder() {
        if (tebyanBuilder == null) {
            tebyanBuilder = new Retrofit.Builder()
                    .baseUrl(NetworkingConstants.getTebyanBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                            .create()));
        }
        return tebyanBuilder;
    }

    /**
     * Shares AnalyticsAuthorizationInterceptor with the analytics service but targets the search
     * builder; the order is logging, authorization, flavor.
     */
    public <S> S createSearchService(Class<S> serviceClass) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        AnalyticsAuthorizationInterceptor interceptor = new AnalyticsAuthorizationInterceptor();
        OkHttpClient.Builder searchHttpClient = new OkHttpClient.Builder();
        searchHttpClient.addInterceptor(logging)
                .addInterceptor(interceptor)
                .addInterceptor(flavorInterceptor)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        return getSearchBuilder().client(searchHttpClient.build())
                .build()
                .create(serviceClass);
    }

    public static Retrofit.Builder getContentBuilder() {
        if (contentBuilder == null) {
            contentBuilder = new Retrofit.Builder()
                    .baseUrl(NetworkingConstants.getContentBaseAddress())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                            .create()));
        }
        return contentBuilder;
    }

    /**
     * getBaseAddress() also registers the callback that can clear this builder through
     * resetMadarshoClient().
     */
    public static Retrofit.Builder getMadarshoBuilder() {
        if (madarshoBuilder == null) {
            madarshoBuilder = new Retrofit.Builder()
                    .baseUrl(NetworkingConstants.getBaseAddress())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                            .create()));
        }
        return madarshoBuilder;
    }

    public MadarshoClient madarshoClient() {
        if (madarshoClient == null) {
            madarshoClient = createMadarshoService(MadarshoClient.class);

        }
        return madarshoClient;
    }

    /**
     * The builder is cleared along with the client so the next contentClient() call reads the
     * content address again; clearing only the client would rebuild on the old URL.
     */
    public static void resetContentClient() {
        contentClient = null;
        contentBuilder = null;
    }

    public static void resetMadarshoClient() {
        madarshoClient = null;
        madarshoBuilder = null;
    }

    public static void resetAnalyticsClient() {
        analyticsClient = null;
        analyticsBuilder = null;
    }

    public ContentClient contentClient() {
        if (contentClient == null) {
            contentClient = createContentService(ContentClient.class);
        }
        return contentClient;
    }

    public TebyanClient tebyanClient() {
        if (tebyanClient == null) {
            tebyanClient = createTebyanService(TebyanClient.class);
        }
        return tebyanClient;
    }

    public static void Unlock() {
        isLocked = false;
    }

    public static void Lock() {
        isLocked = true;
    }

    public static boolean isLocked() {
        return isLocked;
    }
}
