/*
 * Supplies a default Task implementation in which every listener registration, result and error
 * accessor, setter and cancelTask throws UnsupportedOperationException, while the five status
 * queries report false. A subclass overrides only what it supports, so any member it leaves alone
 * fails loudly when called instead of silently doing nothing. The dispatchers in the impl package
 * check isCanceled, isComplete, isSuccessful, hasErrorInfo or hasException first and only then
 * read result, errorCode, errorMessage or exception. A subclass that makes a status query return
 * true must therefore also override the matching accessor.
 */
package com.oplus.deepthinker.sdk.common.tasks

import java.util.concurrent.Executor

abstract class TaskBase<TResult> : Task<TResult> {

    /**
     * Each add...Listener overload returns Task so registrations can be chained. The plain and
     * executor-taking variants both throw here, so a subclass must override every form it wants to
     * support.
     */
    override fun addOnCompleteListener(onCompleteListener: OnCompleteListener<TResult>): Task<TResult> {
        throw UnsupportedOperationException("addOnCompleteListener is not implemented")
    }

    override fun addOnCompleteListener(executor: Executor, onCompleteListener: OnCompleteListener<TResult>): Task<TResult> {
        throw UnsupportedOperationException("addOnCompleteListener is not implemented")
    }

    override fun addOnCanceledListener(onCanceledListener: OnCanceledListener): Task<TResult> {
        throw UnsupportedOperationException("addOnCanceledListener is not implemented")
    }

    override fun addOnSuccessListener(onSuccessListener: OnSuccessListener<TResult>): Task<TResult> {
        throw UnsupportedOperationException("addOnSuccessListener is not implemented")
    }

    override fun addOnSuccessListener(executor: Executor, onSuccessListener : OnSuccessListener<TResult>): Task<TResult> {
        throw UnsupportedOperationException("addOnSuccessListener is not implemented")
    }

    override fun addOnCanceledListener(executor: Executor, onCanceledListener: OnCanceledListener): Task<TResult> {
        throw UnsupportedOperationException("addOnCanceledListener is not implemented")
    }

    override fun addOnFailureListener(onFailureListener: OnFailureListener): Task<TResult> {
        throw UnsupportedOperationException("addOnFailureListener is not implemented")
    }

    override fun addOnFailureListener(executor: Executor, onFailureListener: OnFailureListener): Task<TResult> {
        throw UnsupportedOperationException("addOnFailureListener is not implemented")
    }

    override fun addOnExceptionListener(onExceptionListener: OnExceptionListener): Task<TResult> {
        throw UnsupportedOperationException("addOnExceptionListener is not implemented")
    }

    override fun addOnExceptionListener(executor: Executor, onExceptionListener: OnExceptionListener): Task<TResult> {
        throw UnsupportedOperationException("addOnExceptionListener is not implemented")
    }

    /**
     * Reading result, errorCode, errorMessage or exception throws on this class, so callers must
     * check the matching status query first. On this class those queries are all false.
     */
    override val result: TResult?
        get() {
            throw UnsupportedOperationException("getResult is not implemented")
        }

    override val errorCode: Int
        get() {
            throw UnsupportedOperationException("getErrorCode is not implemented")
        }

    override fun setErrorInfo(errorCode: Int, errorMessage: String?) {
        throw UnsupportedOperationException("setErrorInfo is not implemented")
    }

    override fun cancelTask(): Boolean {
        throw UnsupportedOperationException("cancelTask is not implemented")
    }

    /**
     * Status queries return false rather than throwing, so a dispatcher given a plain TaskBase
     * sees a task that is unfinished, uncanceled, unsuccessful and has no error or exception, and
     * posts nothing.
     */
    override val isComplete: Boolean
        get() {
            return false
        }

    override val isCanceled: Boolean
        get() {
            return false
        }

    override val isSuccessful: Boolean
        get() {
            return false
        }

    override fun hasErrorInfo(): Boolean {
        return false
    }

    /**
     * Completing a task through setResult, setException, setErrorInfo or cancelTask throws unless
     * a subclass overrides them; TaskCompletionSource calls these on its TaskImpl.
     */
    override fun setResult(result: TResult?) {
        throw UnsupportedOperationException("setResult is not implemented")
    }

    override fun setException(exception: Exception) {
        throw UnsupportedOperationException("setException is not implemented")
    }

    override val errorMessage: String?
        get() {
            throw UnsupportedOperationException("getErrorMessage is not implemented")
        }

    override val exception: Exception?
        get() {
            throw UnsupportedOperationException("getException is not implemented")
        }

    override fun hasException(): Boolean {
        return false
    }
}
