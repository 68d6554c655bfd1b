/*
 * Registers Hilt singleton bindings. One Retrofit client for graph.microsoft.com with a Gson
 * converter is built first, then the ApiService proxy is created from it, and that proxy is
 * wrapped in MSGraphRepository. Dagger resolves them in that order through the provider
 * parameters.
 */
package com.cyberia.network

import com.cyberia.msoft.repo.MSGraphRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Singleton
    @Provides
    fun providesRetrofit(): Retrofit {
        // The trailing slash lets the relative ApiService paths append after the host.
        return Retrofit.Builder().baseUrl("https://graph.microsoft.com/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @Singleton
    @Provides
    fun provideMSGraphApiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)


    @Singleton
    @Provides
    fun provideMSGraphRepository(apiService: ApiService): MSGraphRepository {
        return MSGraphRepository(apiService)
    }

}
