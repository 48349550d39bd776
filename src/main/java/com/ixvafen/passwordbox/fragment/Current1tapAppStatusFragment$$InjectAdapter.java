/*
 * Dagger binding for Current1tapAppStatusFragment. The linker first calls attach, which requests
 * bindings for the two DAO fields and for the PasswordBoxFragment members; getDependencies then
 * reports all three as members-injection dependencies. get creates a fragment and passes it to
 * injectMembers, which fills the DAO fields and then the supertype's fields. attach must run
 * before get or injectMembers, since until then the three binding fields are null.
 */
package com.ixvafen.passwordbox.fragment;

import com.ixvafen.autofiller.db.OverlayDAO;
import com.ixvafen.autofiller.db.SimpleSignatureDAO;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates Current1tapAppStatusFragment and injects its @Inject fields.
 */
public final class Current1tapAppStatusFragment$$InjectAdapter
        extends Binding<Current1tapAppStatusFragment> implements MembersInjector<Current1tapAppStatusFragment>, Provider<Current1tapAppStatusFragment>
{
    private Binding<SimpleSignatureDAO> signatureDaoBinding;
    private Binding<OverlayDAO> overlayDaoBinding;
    private Binding<PasswordBoxFragment> supertypeBinding;

    public Current1tapAppStatusFragment$$InjectAdapter()
    {
        // Arguments are the provider key, the members-injection key, false so the binding is not a
        // singleton and each get builds a new fragment, and the class recorded as the requirer.
        super("com.ixvafen.passwordbox.fragment.Current1tapAppStatusFragment", "members/com.ixvafen.passwordbox.fragment.Current1tapAppStatusFragment", false, Current1tapAppStatusFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        // Request the bindings of the injected fields
        signatureDaoBinding = (Binding<SimpleSignatureDAO>)linker.requestBinding(
                "com.ixvafen.autofiller.db.SimpleSignatureDAO",
                Current1tapAppStatusFragment.class,
                getClass().getClassLoader());
        // Both DAO bindings are requested with the fragment class as the requirer, so linking
        // errors point at this fragment.
        overlayDaoBinding = (Binding<OverlayDAO>)linker.requestBinding(
                "com.ixvafen.autofiller.db.OverlayDAO",
                Current1tapAppStatusFragment.class,
                getClass().getClassLoader());
        // Tell the linker about a dependency on the PasswordBoxFragment members
        supertypeBinding = (Binding<PasswordBoxFragment>)linker.requestBinding(
                "members/com.ixvafen.passwordbox.fragment.PasswordBoxFragment",
                Current1tapAppStatusFragment.class,
                getClass().getClassLoader(),
                false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three bindings are members-injection dependencies
        injectMembersBindings.add(signatureDaoBinding);
        injectMembersBindings.add(overlayDaoBinding);
        // Adding the supertype binding here lets the linker resolve PasswordBoxFragment's fields
        // before this adapter injects.
        injectMembersBindings.add(supertypeBinding);
    }

    @Override
    public Current1tapAppStatusFragment get() {
        // Create the object
        Current1tapAppStatusFragment result = new Current1tapAppStatusFragment();
        // Members are injected before returning, so a provided fragment already holds both DAOs
        // and its supertype fields.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(Current1tapAppStatusFragment object) {
        // Fill in the injected fields, then the supertype's
        object.signatureDao = signatureDaoBinding.get();
        object.overlayDao = overlayDaoBinding.get();
        // Supertype injection runs after this class's two fields, filling the fields
        // PasswordBoxFragment declares.
        supertypeBinding.injectMembers(object);
    }

}
